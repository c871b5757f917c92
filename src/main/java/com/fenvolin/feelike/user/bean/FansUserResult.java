/*
 * One follower entry: the follower, their friendship status code and their last visit time, each
 * behind a plain getter and setter.
 */
package com.fenvolin.feelike.user.bean;

public class FansUserResult {
    /**
     * Read and written through getLastVisitTime and setLastVisitTime; the time stays an unparsed
     * string.
     */
    private String fuser_f_last_visit_time;
    private int friend_status;
    private UserSimpleBean fuser_f;

    public String getLastVisitTime() {
        return fuser_f_last_visit_time;
    }

    public void setLastVisitTime(String fuser_f_last_visit_time) {
        this.fuser_f_last_visit_time = fuser_f_last_visit_time;
    }

    public int getFriend_status() {
        return friend_status;
    }

    public void setFriend_status(int friend_status) {
        this.friend_status = friend_status;
    }

    public UserSimpleBean getFuser() {
        return fuser_f;
    }

    public void setFuser(UserSimpleBean fuser_f) {
        this.fuser_f = fuser_f;
    }
}
