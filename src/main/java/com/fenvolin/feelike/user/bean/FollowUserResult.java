package com.fenvolin.feelike.user.bean;

/**
 * 关注返回
 */
public class FollowUserResult {


    /**
     * "_id":27
     */

    public int _id;
}
