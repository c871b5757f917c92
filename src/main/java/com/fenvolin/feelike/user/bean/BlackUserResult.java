/*
 * One entry of a blocked-user list, wrapping the user under fuser_friend behind getFuser and
 * setFuser.
 */
package com.fenvolin.feelike.user.bean;

public class BlackUserResult {
    private UserSimpleBean fuser_friend;
    public UserSimpleBean getFuser() {
        return fuser_friend;
    }
    public void setFuser(UserSimpleBean fuser) {
        this.fuser_friend = fuser;
    }

}
