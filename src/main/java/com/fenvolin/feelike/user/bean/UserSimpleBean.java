/*
 * Holds the short form of a user for list rows: id, names, avatar, age, place, school and
 * education, and the three certification codes. Unlike UserInfoDetailBean, it has no helper
 * methods, so code that uses it compares the certification fields with 1 itself.
 */
package com.fenvolin.feelike.user.bean;

/**
 * <pre>
 * desc   : 用户简要资料(列表项)
 * </pre>
 * Each certification field is 1 when it has passed.
 */
public class UserSimpleBean {

    private int _id;
    private String nick_name;
    /**
     * Kept apart from nick_name, so a row can show whichever of the two it needs.
     */
    private String friend_remark_name;
    private String head_url;
    /**
     * Defaults to 0 when it is unset, so code can test age > 0 before showing it.
     */
    private int age;
    /**
     * Province and city are separate strings, so code that shows the place combines them itself.
     */
    private String province;
    private String city;
    private String school;
    private String education;
    /**
     * All three codes are ints with a default of 0. A field missing from the data therefore counts
     * as not passed under the rule that only 1 means passed.
     */
    private int academic_accreditation;
    private int id_card_certification;
    private int life_license_certification;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getFriend_remark_name() {
        return friend_remark_name;
    }

    public void setFriend_remark_name(String friend_remark_name) {
        this.friend_remark_name = friend_remark_name;
    }

    public String getHead_url() {
        return head_url;
    }

    public void setHead_url(String head_url) {
        this.head_url = head_url;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public int getAcademic_accreditation() {
        return academic_accreditation;
    }

    public void setAcademic_accreditation(int academic_accreditation) {
        this.academic_accreditation = academic_accreditation;
    }

    public int getId_card_certification() {
        return id_card_certification;
    }

    public void setId_card_certification(int id_card_certification) {
        this.id_card_certification = id_card_certification;
    }

    public int getLife_license_certification() {
        return life_license_certification;
    }

    public void setLife_license_certification(int life_license_certification) {
        this.life_license_certification = life_license_certification;
    }
}
