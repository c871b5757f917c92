/*
 * Holds a user's full profile together with the viewer's relation to that user: friend and follow
 * ids, friend status and remark name. Apart from plain accessors, it derives state from the three
 * certification codes. The is…Identify helpers each compare one code with a CERT_ constant.
 * identifyStep checks the ID card first, then education, then life_license_certification, and
 * names the first one that has not passed. setFollowId and remoreFollowData always write both
 * follow fields together, and getRemarkName and setRemarkName are a second way to read and write
 * friend_remark_name.
 */
package com.fenvolin.feelike.user.bean;

import com.fenvolin.feelike.been.CommonContentBean;
import com.fenvolin.feelike.been.UserPhoto;

import java.util.List;

/**
 * <pre>
 * desc   : 用户详细资料
 * </pre>
 * The three certification fields hold 0 (not submitted), 1 (passed), 2 (failed) or 3 (in review).
 * follow_id and friend_id are positive only when the relation exists.
 */
public class UserInfoDetailBean {

    /**
     * The user's own id, as opposed to the friend and follow record ids below.
     */
    private int _id;
    private String accid;
    private int friend_id;
    private int friend_status;
    /**
     * follow_id and follow_user_id form a pair; setFollowId and remoreFollowData always change
     * them together.
     */
    private int follow_id;
    private int follow_user_id;
    /**
     * Also read and written through getRemarkName and setRemarkName.
     */
    private String friend_remark_name;
    private String name;
    private String nick_name;
    private String head_url;
    private String phone;
    private int sex;
    private int age;
    private int height;
    private String constellation;
    private String province;
    private String city;
    private String hometown_province;
    private String hometown_city;
    private String school;
    private String education;
    private String eduction_time;
    private String graduate_status;
    private int home_show_status;
    private String occupation;
    private String introduce_oneself_to;
    /**
     * Plain doubles, so an unset position reads as 0.0.
     */
    private double last_update_dimension;
    private double last_update_longitude;
    private int basic_info_status;
    private int recommend_open;
    private String wx_openid;
    private int answer_auth;
    private int answer_photo;
    private String question_description;
    private int question_option;
    private String question_type;
    /**
     * Each code holds one of the states in the class comment. A value outside 1 to 3 makes every
     * helper for that field return false.
     */
    private int academic_accreditation;
    private int id_card_certification;
    private int life_license_certification;
    /**
     * The three lists stay null until they are set, so callers see null rather than an empty list.
     */
    private List<UserPhoto> album;
    private List<CommonContentBean> labels;
    private List<QuestionBean> questions;

    /**
     * Not submitted (0) has no constant. It is the int default, so a field that was never set
     * reads as not submitted.
     */
    public static final int CERT_PASSED = 1;
    public static final int CERT_FAILED = 2;
    public static final int CERT_REVIEWING = 3;

    /**
     * Each helper is a single equality test against one constant. For any one field, the passed,
     * reviewing and failed helpers are therefore mutually exclusive, and all of them are false for
     * 0.
     */
    public boolean isEducationIdentify() {
        return academic_accreditation == CERT_PASSED;
    }

    public boolean isEducationIdentify_ing() {
        return academic_accreditation == CERT_REVIEWING;
    }

    public boolean isEducationIdentify_failed() {
        return academic_accreditation == CERT_FAILED;
    }

    public boolean isIdCardIndetify() {
        return id_card_certification == CERT_PASSED;
    }

    /**
     * Tests id_card_certification, the same field isIdCardIndetify reads, against the in-review
     * code.
     */
    public boolean isIdCradIndetify_ing() {
        return id_card_certification == CERT_REVIEWING;
    }

    public boolean isLiveIdentify() {
        return life_license_certification == CERT_PASSED;
    }

    public boolean isLiveIdentify_ing() {
        return life_license_certification == CERT_REVIEWING;
    }

    public boolean isLiveIdentify_failed() {
        return life_license_certification == CERT_FAILED;
    }

    /**
     * The next verification to do: 1 the ID card, 2 the education (reached through the ID card
     * screen), 3 the cover photo, 0 when all have passed.
     */
    public int identifyStep() {
        // The order of the checks decides which step is returned when several have not passed. For
        // example, with the ID card at 1, education at 3 and life at 1, the ID card check passes
        // and the education check fails, so the result is 2: a code that is in review still counts
        // as not passed.
        if (!isIdCardIndetify()) {
            return 1;
        }
        if (!isEducationIdentify()) {
            return 2;
        }
        if (!isLiveIdentify()) {
            return 3;
        }
        // Reached only when all three codes equal CERT_PASSED.
        return 0;
    }

    /**
     * Records a follow: its id and the user who made it.
     */
    public void setFollowId(int followId, int followUserId) {
        // Writing both fields in one call avoids a follow id being left paired with another user's
        // id.
        this.follow_id = followId;
        this.follow_user_id = followUserId;
    }

    /**
     * Clears the follow that setFollowId recorded.
     */
    public void remoreFollowData() {
        // Setting both fields to 0 matches the rule that follow_id is positive only while a follow
        // exists, so a check for follow_id > 0 sees no follow.
        this.follow_id = 0;
        this.follow_user_id = 0;
    }

    /**
     * The remark name is the same value as friend_remark_name.
     */
    public String getRemarkName() {
        return friend_remark_name;
    }

    /**
     * Both setters write the same field, so a value set through either one is returned by both
     * getters.
     */
    public void setRemarkName(String remarkName) {
        this.friend_remark_name = remarkName;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public int getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(int friend_id) {
        this.friend_id = friend_id;
    }

    public int getFriend_status() {
        return friend_status;
    }

    public void setFriend_status(int friend_status) {
        this.friend_status = friend_status;
    }

    public int getFollow_id() {
        return follow_id;
    }

    public void setFollow_id(int follow_id) {
        this.follow_id = follow_id;
    }

    public int getFollow_user_id() {
        return follow_user_id;
    }

    public void setFollow_user_id(int follow_user_id) {
        this.follow_user_id = follow_user_id;
    }

    public String getFriend_remark_name() {
        return friend_remark_name;
    }

    public void setFriend_remark_name(String friend_remark_name) {
        this.friend_remark_name = friend_remark_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getHead_url() {
        return head_url;
    }

    public void setHead_url(String head_url) {
        this.head_url = head_url;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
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

    public String getHometown_province() {
        return hometown_province;
    }

    public void setHometown_province(String hometown_province) {
        this.hometown_province = hometown_province;
    }

    public String getHometown_city() {
        return hometown_city;
    }

    public void setHometown_city(String hometown_city) {
        this.hometown_city = hometown_city;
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

    public String getEduction_time() {
        return eduction_time;
    }

    public void setEduction_time(String eduction_time) {
        this.eduction_time = eduction_time;
    }

    public String getGraduate_status() {
        return graduate_status;
    }

    public void setGraduate_status(String graduate_status) {
        this.graduate_status = graduate_status;
    }

    public int getHome_show_status() {
        return home_show_status;
    }

    public void setHome_show_status(int home_show_status) {
        this.home_show_status = home_show_status;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getIntroduce_oneself_to() {
        return introduce_oneself_to;
    }

    public void setIntroduce_oneself_to(String introduce_oneself_to) {
        this.introduce_oneself_to = introduce_oneself_to;
    }

    public double getLast_update_dimension() {
        return last_update_dimension;
    }

    public void setLast_update_dimension(double last_update_dimension) {
        this.last_update_dimension = last_update_dimension;
    }

    public double getLast_update_longitude() {
        return last_update_longitude;
    }

    public void setLast_update_longitude(double last_update_longitude) {
        this.last_update_longitude = last_update_longitude;
    }

    public int getBasic_info_status() {
        return basic_info_status;
    }

    public void setBasic_info_status(int basic_info_status) {
        this.basic_info_status = basic_info_status;
    }

    public int getRecommend_open() {
        return recommend_open;
    }

    public void setRecommend_open(int recommend_open) {
        this.recommend_open = recommend_open;
    }

    public String getWx_openid() {
        return wx_openid;
    }

    public void setWx_openid(String wx_openid) {
        this.wx_openid = wx_openid;
    }

    public int getAnswer_auth() {
        return answer_auth;
    }

    public void setAnswer_auth(int answer_auth) {
        this.answer_auth = answer_auth;
    }

    public int getAnswer_photo() {
        return answer_photo;
    }

    public void setAnswer_photo(int answer_photo) {
        this.answer_photo = answer_photo;
    }

    public String getQuestion_description() {
        return question_description;
    }

    public void setQuestion_description(String question_description) {
        this.question_description = question_description;
    }

    public int getQuestion_option() {
        return question_option;
    }

    public void setQuestion_option(int question_option) {
        this.question_option = question_option;
    }

    public String getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(String question_type) {
        this.question_type = question_type;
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

    public List<UserPhoto> getAlbum() {
        return album;
    }

    public void setAlbum(List<UserPhoto> album) {
        this.album = album;
    }

    public List<CommonContentBean> getLabels() {
        return labels;
    }

    public void setLabels(List<CommonContentBean> labels) {
        this.labels = labels;
    }

    public List<QuestionBean> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionBean> questions) {
        this.questions = questions;
    }

    /**
     * One question of the user's test.
     */
    public static class QuestionBean {
        /**
         * The question's own id, separate from the user _id of the outer class.
         */
        private int _id;
        private String content;

        public int get_id() {
            return _id;
        }

        public void set_id(int _id) {
            this._id = _id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
