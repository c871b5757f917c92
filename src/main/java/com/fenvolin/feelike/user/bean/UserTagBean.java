package com.fenvolin.feelike.user.bean;

/**
 * <pre>
 * desc   : 用户标签
 * </pre>
 * Holds no _id or url: LabelBean adds those under the same JSON names.
 */
public class UserTagBean {

    private String content;

    public UserTagBean() {
    }

    public UserTagBean(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
