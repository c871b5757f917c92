/*
 * Holds the user's profile under info, with counts of follows, friends and visits and a
 * completeness percent. It is a plain holder with no logic.
 */
package com.fenvolin.feelike.user.bean;

/**
 * <pre>
 * desc   : 我的资料及统计数
 * </pre>
 * percent is how complete the profile is.
 */
public class UserInfoResult {

    /**
     * Null until it is set, so reading a profile field through it needs a null check.
     */
    private UserInfoDetailBean info;
    private int follow_count;
    private int friend_count;
    private int my_follow_count;
    private int visit_count;
    /**
     * An int: the value has no fraction part, and it defaults to 0 when it is unset.
     */
    private int percent;

    public UserInfoDetailBean getInfo() {
        return info;
    }

    public void setInfo(UserInfoDetailBean info) {
        this.info = info;
    }

    public int getFollow_count() {
        return follow_count;
    }

    public void setFollow_count(int follow_count) {
        this.follow_count = follow_count;
    }

    public int getFriend_count() {
        return friend_count;
    }

    public void setFriend_count(int friend_count) {
        this.friend_count = friend_count;
    }

    public int getMy_follow_count() {
        return my_follow_count;
    }

    public void setMy_follow_count(int my_follow_count) {
        this.my_follow_count = my_follow_count;
    }

    public int getVisit_count() {
        return visit_count;
    }

    public void setVisit_count(int visit_count) {
        this.visit_count = visit_count;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }
}
