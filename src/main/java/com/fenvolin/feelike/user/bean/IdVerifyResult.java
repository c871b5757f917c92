/*
 * Identity verification result carrying only the int auto_status.
 */
package com.fenvolin.feelike.user.bean;

public class IdVerifyResult {

    /**
     * "auto_status":0
     */

    public int auto_status;
}
