/*
 * Identity card verification state: the int codes auto_status and certification_status plus string
 * fields.
 */
package com.fenvolin.feelike.user.bean;

public class IdCardVerifyBean {
    public int auto_status;
    public int certification_status;
    public String content;
    public String id_number;
    public String name;
    public String remark;
}
