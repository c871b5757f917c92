/*
 * Holds the home recommendation response as plain getters and setters, with no logic. Its two
 * nested types describe the notice bar and each banner. BannerBean implements IViewPagerData, so a
 * banner list can be handed to view pager code without being converted.
 */
package com.fenvolin.feelike.user.bean;

import com.fenvolin.feelike.net.CommonListResultBean;
import com.mimeren.basemodule.viewpager.IViewPagerData;

import java.util.List;

/**
 * <pre>
 * desc   : 首页推荐数据
 * </pre>
 * feed_data is the page of recommended users; the other fields fill the last card.
 */
public class FindListData {

    /**
     * A CommonListResultBean page, the same wrapper whose datas list and total count
     * MyPublishActivity reads for paging.
     */
    private CommonListResultBean<UserInfoDetailBean> feed_data;
    private NoticeBean notice;
    /**
     * Kept as a String and never parsed here.
     */
    private String recommend_time;
    /**
     * Both counts are plain ints, so a key missing from the response reads as 0.
     */
    private int follow_count;
    private int apply_friend_count;
    /**
     * Null, not empty, until it is set.
     */
    private List<BannerBean> banners;

    public CommonListResultBean<UserInfoDetailBean> getFeed_data() {
        return feed_data;
    }

    public void setFeed_data(CommonListResultBean<UserInfoDetailBean> feed_data) {
        this.feed_data = feed_data;
    }

    public NoticeBean getNotice() {
        return notice;
    }

    public void setNotice(NoticeBean notice) {
        this.notice = notice;
    }

    public String getRecommend_time() {
        return recommend_time;
    }

    public void setRecommend_time(String recommend_time) {
        this.recommend_time = recommend_time;
    }

    public int getFollow_count() {
        return follow_count;
    }

    public void setFollow_count(int follow_count) {
        this.follow_count = follow_count;
    }

    public int getApply_friend_count() {
        return apply_friend_count;
    }

    public void setApply_friend_count(int apply_friend_count) {
        this.apply_friend_count = apply_friend_count;
    }

    public List<BannerBean> getBanners() {
        return banners;
    }

    public void setBanners(List<BannerBean> banners) {
        this.banners = banners;
    }

    /**
     * Notice bar text and the page it opens.
     */
    public static class NoticeBean {
        private String content;
        private String target_url;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTarget_url() {
            return target_url;
        }

        public void setTarget_url(String target_url) {
            this.target_url = target_url;
        }
    }

    /**
     * content_type: 1 opens target_url, 2 the ID card check, 3 my questions, 4 publishing.
     */
    public static class BannerBean implements IViewPagerData {
        /**
         * img_url has no setter and is read only through the IViewPagerData getter getImgUrl.
         */
        private String img_url;
        private int content_type;
        /**
         * Used together with content_type 1; the other content types do not read it here.
         */
        private String target_url;

        @Override
        public String getImgUrl() {
            return img_url;
        }

        public int getContent_type() {
            return content_type;
        }

        public void setContent_type(int content_type) {
            this.content_type = content_type;
        }

        public String getTarget_url() {
            return target_url;
        }

        public void setTarget_url(String target_url) {
            this.target_url = target_url;
        }
    }
}
