/*
 * One of today's visitors: the last update time as a string and the visitor as a
 * UserInfoDetailBean, unlike the UserSimpleBean used by the other list results here.
 */
package com.fenvolin.feelike.user.bean;

public class TodayVisitUserBean {
    private String last_update_time;
    private UserInfoDetailBean fuser;

    public String getLast_update_time() {
        return last_update_time;
    }

    public void setLast_update_time(String last_update_time) {
        this.last_update_time = last_update_time;
    }

    public UserInfoDetailBean getFuser() {
        return fuser;
    }

    public void setFuser(UserInfoDetailBean fuser) {
        this.fuser = fuser;
    }

}
