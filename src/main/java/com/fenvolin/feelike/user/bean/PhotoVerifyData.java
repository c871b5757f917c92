/*
 * Photo verification state: an int certification_status plus content and remark strings.
 */
package com.fenvolin.feelike.user.bean;

public class PhotoVerifyData {
    public int certification_status;
    public String content;
    public String remark;
}
