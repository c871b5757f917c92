/*
 * Education verification state as public fields named after the keys listed below.
 * certification_status is an int code; every other value is a string.
 */
package com.fenvolin.feelike.user.bean;

public class EducationVerifyBean {
    /**
     * "certification_status":0,
     * "code":"",
     * "content":"",
     * "education":"",
     * "eduction_time":"",
     * "graduate_status":"",
     * "remark":"",
     * "school":""
     */
    public int certification_status;
    public String code;
    public String content;
    public String education;
    public String eduction_time;
    public String graduate_status;
    public String remark;
    public String school;
}
