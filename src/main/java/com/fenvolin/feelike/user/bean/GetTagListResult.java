/*
 * Tag screen data in two parts, following the JSON in the comment below. interest_list is a
 * CommonListResultBean of InterestType entries, each with an id, content and url. my_labels holds
 * the user's own tags as UserTagBean items. Both are reached only through plain getters and
 * setters that hand out the same references, so a caller who edits a returned list changes this
 * object.
 */
package com.fenvolin.feelike.user.bean;

import com.fenvolin.feelike.net.CommonListResultBean;

import java.util.List;

public class GetTagListResult {
    /**
     * ["interest_list":{
     * "datas":[
     * {
     * "_id": 1,
     * "content": "学习",
     * "url": ""
     * }..]
     * },
     * "my_labels":[
     * {
     * "content": "旅游",
     * "source_num": 1
     * }..]..]
     */

    private CommonListResultBean<InterestType> interest_list;
    private List<UserTagBean> my_labels;

    public CommonListResultBean<InterestType> getInterest_list() {
        return interest_list;
    }

    public void setInterest_list(CommonListResultBean<InterestType> interest_list) {
        this.interest_list = interest_list;
    }

    public List<UserTagBean> getMy_labels() {
        return my_labels;
    }

    public void setMy_labels(List<UserTagBean> my_labels) {
        this.my_labels = my_labels;
    }


    /**
     * Mirrors each entry of interest_list.datas: _id, content and url.
     */
    public static class InterestType {
        private int _id;
        private String content;
        private String url;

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

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
