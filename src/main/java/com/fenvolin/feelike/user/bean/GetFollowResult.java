package com.fenvolin.feelike.user.bean;

/**
 * <pre>
 * desc   : 我关注的用户
 * </pre>
 * followDay is how many days ago the follow was made.
 */
public class GetFollowResult {

    private UserSimpleBean fuser;
    private int friend_status;
    private int followDay;

    public UserSimpleBean getFuser() {
        return fuser;
    }

    public void setFuser(UserSimpleBean fuser) {
        this.fuser = fuser;
    }

    public int getFriend_status() {
        return friend_status;
    }

    public void setFriend_status(int friend_status) {
        this.friend_status = friend_status;
    }

    public int getFollowDay() {
        return followDay;
    }

    public void setFollowDay(int followDay) {
        this.followDay = followDay;
    }
}
