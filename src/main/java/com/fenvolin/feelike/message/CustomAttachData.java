/*
 * Serializable payload of custom notice messages, filled from JSON by CustomAttachmentParse.
 * msg_detail_type selects the kind of notice and is matched against the type constants here.
 */
package com.fenvolin.feelike.message;

import java.io.Serializable;

public class CustomAttachData implements Serializable {
    public static final int TYPE_SECOND_BAN = 3;//禁言
    public static final int TYPE_EDUCATION_VERIFY = 12;//教育认证通知
    public static final int TYPE_EDUCATION_VERIFY_UN_PASS = 14;//教育认证未通过
    public static final int TYPE_LIVE_VERIFY_UNPASS = 16;//直播权限未通过
    public static final int TYPE_LIFE_CAN_NOT_CERTIFICATION = 101;//提示不能实名认证
    public static final int TYPE_MORE_FRIEND_APPLY = 22;//多个好友申请
    public static final int TYPE_BE_FOLLOW = 23;//被关注
    public static final int TYPE_BE_MORE_FOLLOW = 24;//被关注
    public static final int TYPE_REGISTER = 11;//注册成功的红包提醒
    public static final int TYPE_REPORT = 19;//举报
    public static final int TYPE_REMIND_QUESTION = 201;//系统提醒用户完善问题
    public static final int TYPE_REJECT_APPLY_FRIEND = 29;//拒绝好友申请
    public static final int TYPE_ONE_FRIEND_APPLY = 21;//一个好友申请
    public static final int TYPE_TO_USER_DETAIL = 30;
    public int msg_detail_type;
    public String content;
    public int msg_type;
    public int is_report_type;
    public String target_link_txt;
    /**
     * Boxed, so it can be null when no target id was set.
     */
    public Integer tartget_id;

    public boolean isGoCircleDetail() {
        // True only for detail types 25 to 28 inclusive: 26 gives true, 24 gives false.
        return msg_detail_type == 25 || msg_detail_type == 26 || msg_detail_type == 27 || msg_detail_type == 28;
    }
}
