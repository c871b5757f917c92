/*
 * Holds the result of adding a comment: an int id plus the commenting user's head image URL and
 * name, each with a plain getter and setter. The field names are the same as the keys listed in
 * the class comment.
 */
package com.fenvolin.feelike.circle.bean;

/**
 * - Decription: 评论结果
 */
public class AddCommentResult {

    /**
     * fuser_head_url : string
     * fuser_name : string
     * _id : 1
     */

    private int _id;
    private String fuser_head_url;
    private String fuser_name;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getFuser_head_url() {
        return fuser_head_url;
    }

    public void setFuser_head_url(String fuser_head_url) {
        this.fuser_head_url = fuser_head_url;
    }

    public String getFuser_name() {
        return fuser_name;
    }

    public void setFuser_name(String fuser_name) {
        this.fuser_name = fuser_name;
    }
}
