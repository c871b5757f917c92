/*
 * Pairs an integer code with its display text value_select. It has plain getters and setters and
 * does no validation.
 */
package com.fenvolin.feelike.been;

public class EducationBean {

    private int code;
    private String value_select;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getValue_select() {
        return value_select;
    }

    public void setValue_select(String value_select) {
        this.value_select = value_select;
    }
}
