package com.fenvolin.feelike.user.bean;

/**
 * <pre>
 * desc   : 完善资料请求
 * </pre>
 * Body of completeUserInfo: the profile fields BaseInfoActivity edits; null ones are left as they are.
 */
public class UpdateUserRequest {
    public String nick_name;
    public String head_url;
    public Integer height;
    public String constellation;
    public String hometown_province;
    public String hometown_city;
    public String occupation;
    public String introduce_oneself_to;
}
