/*
 * Holds one selectable option as a single string, read and written through a plain getter and
 * setter.
 */
package com.fenvolin.feelike.been;

/**
 * <pre>
 * desc   : 选项值(举报原因、身高、星座等)
 * </pre>
 */
public class CommonValueBean {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
