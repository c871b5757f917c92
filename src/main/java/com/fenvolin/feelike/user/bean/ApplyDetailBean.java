/*
 * Holds one incoming friend application as a plain mutable record: the applicant, a friendship
 * status code, the last update time, a free-text message and three question-and-answer slots.
 * Every getter and setter only reads or writes its field, with no checks or conversion. Null
 * strings and any status value therefore pass through unchanged.
 */
package com.fenvolin.feelike.user.bean;

public class ApplyDetailBean {
    private int _id;
    private int friend_status;
    /**
     * Reached through getFuser and setFuser rather than through accessors named after the field.
     * BlackUserResult and GetFriendApplyListResult use the same getFuser naming for their
     * fuser_friend field.
     */
    private UserSimpleBean fuser_friend;
    /**
     * Kept as a raw string; nothing here parses or validates the time format.
     */
    private String last_update_time;
    private String living_message;
    /**
     * Slots 1 to 3 each hold an answer and a content field. The slot number is the only link
     * between the two, so setting one without the other leaves a mismatched pair.
     */
    private String question_1_answer;
    private String question_1_content;
    private String question_2_answer;
    private String question_2_content;
    private String question_3_answer;
    private String question_3_content;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getFriend_status() {
        return friend_status;
    }

    public void setFriend_status(int friend_status) {
        this.friend_status = friend_status;
    }

    public UserSimpleBean getFuser() {
        return fuser_friend;
    }

    public void setFuser(UserSimpleBean fuser_friend) {
        this.fuser_friend = fuser_friend;
    }

    public String getLast_update_time() {
        return last_update_time;
    }

    public void setLast_update_time(String last_update_time) {
        this.last_update_time = last_update_time;
    }

    public String getLiving_message() {
        return living_message;
    }

    public void setLiving_message(String living_message) {
        this.living_message = living_message;
    }

    public String getQuestion_1_answer() {
        return question_1_answer;
    }

    public void setQuestion_1_answer(String question_1_answer) {
        this.question_1_answer = question_1_answer;
    }

    public String getQuestion_1_content() {
        return question_1_content;
    }

    public void setQuestion_1_content(String question_1_content) {
        this.question_1_content = question_1_content;
    }

    public String getQuestion_2_answer() {
        return question_2_answer;
    }

    public void setQuestion_2_answer(String question_2_answer) {
        this.question_2_answer = question_2_answer;
    }

    public String getQuestion_2_content() {
        return question_2_content;
    }

    public void setQuestion_2_content(String question_2_content) {
        this.question_2_content = question_2_content;
    }

    public String getQuestion_3_answer() {
        return question_3_answer;
    }

    public void setQuestion_3_answer(String question_3_answer) {
        this.question_3_answer = question_3_answer;
    }

    public String getQuestion_3_content() {
        return question_3_content;
    }

    public void setQuestion_3_content(String question_3_content) {
        this.question_3_content = question_3_content;
    }

}
