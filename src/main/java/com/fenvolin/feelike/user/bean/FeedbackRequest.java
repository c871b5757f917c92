/*
 * Feedback form body whose Gson keys are fixed by @SerializedName, so renaming a field does not
 * change the key that is sent.
 */
package com.fenvolin.feelike.user.bean;

import com.google.gson.annotations.SerializedName;
import com.mimeren.basemodule.utils.TextUtil;

import org.jetbrains.annotations.Nullable;

/**
 * 反馈请求参数
 */
public class FeedbackRequest {
    /**
     * content	内容
     * contact	联系方式
     * url	图片地址（可能有多个，用|分隔）
     * version	当前版本
     * app_type	0
     */
    @SerializedName("contact")
    public String contact;
    @SerializedName("content")
    public String content;
    @SerializedName("url")
    public String url;
    @SerializedName("version")
    public String version;
    @SerializedName("app_type")
    public int app_type = 0;

    /**
     * Appends an image address to url with a | separator. Values that TextUtil.isEmpty rejects are
     * ignored, the first accepted one becomes url, and later ones are joined on: a.png and then
     * b.png give a.png|b.png.
     */
    public void addUrl(@Nullable String newUrl) {
        if (TextUtil.isEmpty(newUrl)) return;
        if (TextUtil.isEmpty(url)) {
            url = newUrl;
        } else {
            url = url + "|" + newUrl;
        }
    }
}
