/*
 * Builds the body of a friend application: the target user id, up to three answered questions and
 * a closing message.
 */
package com.fenvolin.feelike.user.bean;

public class ApplyFriendRequest {
    /**
     * ["f_to_user_id":1,
     * "question_1_id":1,
     * "question_1_answer":"",
     * "question_2_id":2,
     * "question_2_answer":"",
     * "question_3_id":3,
     * "question_3_answer":"",
     * "living_message":""..]
     */

    private int f_to_user_id;
    /**
     * Question ids and answers are written only in pairs through setQuestionOne, setQuestionTwo
     * and setQuestionThree. Each call overwrites both fields of its slot, and no getters exist for
     * them.
     */
    private int question_1_id;
    private String question_1_answer;
    private int question_2_id;
    private String question_2_answer;
    private int question_3_id;
    private String question_3_answer;
    private String living_message;

    /**
     * setUserId and getUserId read and write f_to_user_id.
     */
    public void setUserId(int userId) {
        this.f_to_user_id = userId;
    }

    public int getUserId() {
        return f_to_user_id;
    }

    public void setQuestionOne(int question, String answer) {
        question_1_id = question;
        question_1_answer = answer;
    }

    public void setQuestionTwo(int question, String answer) {
        question_2_id = question;
        question_2_answer = answer;
    }

    public void setQuestionThree(int question, String answer) {
        question_3_id = question;
        question_3_answer = answer;
    }

    public void setLiving_message(String living_message) {
        this.living_message = living_message;
    }

}
