/*
 * Flat filter request whose cities field is the |-joined string built by
 * PreferenceFilterBean.processRequest.
 */
package com.fenvolin.feelike.user.bean;

public class PreferenceFilterRequest {
    public int sex;
    public int age_begin;
    public int age_end;
    public String cities;
}
