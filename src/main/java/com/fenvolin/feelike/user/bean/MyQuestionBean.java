package com.fenvolin.feelike.user.bean;

import com.fenvolin.feelike.been.CommonContentBean;

import java.util.List;

public class MyQuestionBean {
    /**
     * "answer_auth":1,
     * "answer_photo":1,
     * "description":"基础问题：10道，答案不少于10个字可跳过2道；\n加分问题：5道，可全部跳过",
     * "option":10,
     * "question_type":"摄影师",
     * "question_type_id":1,
     * "questions":[{
     * "_id": 2,
     * "content": "个人艺术观念"
     * }, {
     * "_id": 3,
     * "content": "主要经营风格"
     * }, {
     * "_id": 4,
     * "content": "擅长领域（非摄影师无需填写）"
     * }, {
     * "_id": 5,
     * "content": "出版画册量"
     * }, {
     * "_id": 6,
     * "content": "摄影表现手法"
     * }, {
     * "_id": 7,
     * "content": "创作风格"
     * }, {
     * "_id": 8,
     * "content": "个人作品风格"
     * }]
     */

    public int answer_auth;
    public int answer_photo;
    public String description;
    public int option;
    public String question_type;
    /**
     * question_type_id is a String here, although the example above shows it as the number 1.
     */
    public String question_type_id;
    /**
     * Questions reuse CommonContentBean. In the example, each entry carries an _id and content
     * text.
     */
    public List<CommonContentBean> questions;
}
