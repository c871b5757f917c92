/*
 * Holds one comment: its author, reply target, text, times, counts, like id, post id, parent
 * comment id, and a nested list of child comments of the same type. addChildComment builds a child
 * from its arguments plus this comment's post id and own _id. It stamps both time fields with the
 * current time, appends the child to the list, creating the list if needed, and raises
 * comment_count by one. deleteChild removes the first child with a matching _id. Other members are
 * plain getters and setters, with getDelete and isDelete reading the same flag.
 */
package com.fenvolin.feelike.circle.bean;

import androidx.annotation.Nullable;

import com.mimeren.basemodule.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * - Decription: 评论
 */
public class DynamicCommentBean {

    /**
     * Server id of this comment; addChildComment gives it to each child as parent id and
     * deleteChild compares children by it.
     */
    private int _id;
    /**
     * Raised by one for each addChildComment call, on top of any value set before.
     */
    private int comment_count;
    private String content;
    private String create_time;
    private int f_tree_hole_comment_id;
    private int fuser_id;
    private String last_update_time;
    private int like_count;
    /**
     * 0 for children built by addChildComment without a reply user id.
     */
    private int reply_to_fuser_id;
    private int like_id;
    private int f_tree_hole_id;
    /**
     * Null until setComments or the first addChildComment; holds children of the same type.
     */
    private List<DynamicCommentBean> comments;
    private boolean isExpend;
    private String fuser_head_url;
    private String fuser_name;
    private String reply_to_fuser_head_url;
    private String reply_to_fuser_name;
    private boolean isDelete;
    private int scope;

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getF_tree_hole_comment_id() {
        return f_tree_hole_comment_id;
    }

    public void setF_tree_hole_comment_id(int f_tree_hole_comment_id) {
        this.f_tree_hole_comment_id = f_tree_hole_comment_id;
    }

    public int getFuser_id() {
        return fuser_id;
    }

    public void setFuser_id(int fuser_id) {
        this.fuser_id = fuser_id;
    }

    public String getLast_update_time() {
        return last_update_time;
    }

    public void setLast_update_time(String last_update_time) {
        this.last_update_time = last_update_time;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getReply_to_fuser_id() {
        return reply_to_fuser_id;
    }

    public void setReply_to_fuser_id(int reply_to_fuser_id) {
        this.reply_to_fuser_id = reply_to_fuser_id;
    }

    public int getLike_id() {
        return like_id;
    }

    public void setLike_id(int like_id) {
        this.like_id = like_id;
    }

    public int getF_tree_hole_id() {
        return f_tree_hole_id;
    }

    public void setF_tree_hole_id(int f_tree_hole_id) {
        this.f_tree_hole_id = f_tree_hole_id;
    }

    public List<DynamicCommentBean> getComments() {
        return comments;
    }

    public void setComments(List<DynamicCommentBean> comments) {
        this.comments = comments;
    }

    public boolean isExpend() {
        return isExpend;
    }

    public void setExpend(boolean expend) {
        isExpend = expend;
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

    public String getReply_to_fuser_head_url() {
        return reply_to_fuser_head_url;
    }

    public void setReply_to_fuser_head_url(String reply_to_fuser_head_url) {
        this.reply_to_fuser_head_url = reply_to_fuser_head_url;
    }

    public String getReply_to_fuser_name() {
        return reply_to_fuser_name;
    }

    public void setReply_to_fuser_name(String reply_to_fuser_name) {
        this.reply_to_fuser_name = reply_to_fuser_name;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public boolean getDelete() {
        return isDelete;
    }

    /**
     * 添加评论
     */
    public void addChildComment(int id, int fuserId, String fuserName, String headUrl, String content, @Nullable Integer replyToUserId, String replyToUserName) {
        DynamicCommentBean commentBean = new DynamicCommentBean();
        commentBean.set_id(id);
        commentBean.setContent(content);
        // Each time string comes from its own currentTimeMillis call formatted with the pattern
        // shown.
        commentBean.setCreate_time(TimeUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        commentBean.setLast_update_time(TimeUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        // The child inherits this comment's post id and takes this comment's _id as its parent id,
        // so this comment's ids must be set before adding.
        commentBean.setF_tree_hole_id(f_tree_hole_id);
        commentBean.setF_tree_hole_comment_id(_id);
        commentBean.setFuser_head_url(headUrl);
        commentBean.setFuser_id(fuserId);
        commentBean.setFuser_name(fuserName);
        // A null Integer would fail on unboxing, so null is stored as 0.
        commentBean.setReply_to_fuser_id(replyToUserId == null ? 0 : replyToUserId);
        commentBean.setReply_to_fuser_name(replyToUserName);

        if (comments == null) {
            comments = new ArrayList<>();
        }

        comments.add(commentBean);
        comment_count++;
    }

    /**
     * 删除子评论
     */
    public void deleteChild(@NotNull DynamicCommentBean deleteCommentBean) {
        // A null or empty child list means nothing to delete and the call simply returns.
        if (null != comments && comments.size() > 0) {
            for (DynamicCommentBean commentBean : comments) {
                // Matches on _id, not reference, so a separate object with the same id also
                // removes the child.
                if (commentBean._id == deleteCommentBean._id) {
                    // Returning right after remove keeps the for-each iterator from advancing over
                    // a modified list, which could throw ConcurrentModificationException; only the
                    // first child with a matching id is removed.
                    comments.remove(commentBean);
                    return;
                }
            }
        }
    }
}
