/*
 * Invite page data: the user's invite code and url, invite_count against limit_invite_count,
 * per_paid, the rules text and the invited users in invite_datas.
 */
package com.fenvolin.feelike.user.bean;

import java.util.List;

/**
 * 获取邀请信息
 */
public class MyInviteInfoResult {
    /**
     * invite_count : 0
     * per_paid : 10
     * rules : 成功邀请好友，即将获得相应积分，优质好友（已通过线下认证）您作为邀请人即将额外获得50元奖励哦！
     * limit_invite_count : 10
     * invite_datas : []
     */

    public String invite_code;
    public int invite_count;
    public int per_paid;
    public String invite_url;
    public String rules;
    public int limit_invite_count;
    public List<InviteUser> invite_datas;

    /**
     * One invited user: id, nick name, head_url and three int certification values named as in the
     * comment above.
     */
    public static class InviteUser {
        /**
         * _id : 4
         * id_auth_times : 1
         * academic_accreditation : 1
         * life_license_certification : 1
         */

        public int _id;
        public String nick_name;
        public String head_url;
        public int id_auth_times;
        public int academic_accreditation;
        public int life_license_certification;
    }
}
