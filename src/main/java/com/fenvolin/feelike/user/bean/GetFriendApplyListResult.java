/*
 * One row of the friend-application list: the record id, the applicant under fuser_friend (read
 * through getFuser) and the last update time, all with plain accessors. It carries a subset of the
 * fields of ApplyDetailBean.
 */
package com.fenvolin.feelike.user.bean;

public class GetFriendApplyListResult {
    private int _id;
    private UserSimpleBean fuser_friend;
    private String last_update_time;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public UserSimpleBean getFuser() {
        return fuser_friend;
    }

    public void setFuser(UserSimpleBean fuser_friend) {
        this.fuser_friend = fuser_friend;
    }

    public String getLast_update_time() {
        return last_update_time;
    }

    public void setLast_update_time(String last_update_time) {
        this.last_update_time = last_update_time;
    }

}
