/*
 * One friend-list entry holding a user under fuser_friend; the user can be read but has no setter.
 */
package com.fenvolin.feelike.user.bean;

public class GetFriendListResult {
    private UserSimpleBean fuser_friend;
    public UserSimpleBean getFuser_friend() {
        return fuser_friend;
    }
}
