package com.fenvolin.feelike.user.bean;

import com.google.gson.annotations.SerializedName;
import com.mimeren.basemodule.utils.TextUtil;

import org.jetbrains.annotations.Nullable;

public class ReportUserRequest {
    /**
     * reason	description	example_value
     * <p>
     * reason	图片是否为真人认证	非真人认证
     * reason text
     * <p>
     * explain	举报说明
     * explain  text
     * <p>
     * images	举报截图
     */
    @SerializedName("reason")
    public String reason;
    @SerializedName("explain")
    public String explain;
    @SerializedName("images")
    public String images;

    /**
     * Same rule as FeedbackRequest.addUrl: skips null or empty input and '|'-joins onto images.
     * Example: "x" then "y" gives "x|y".
     */
    public void addUrl(@Nullable String newUrl) {
        if (TextUtil.isEmpty(newUrl)) return;
        if (TextUtil.isEmpty(images)) {
            images = newUrl;
        } else {
            images = images + "|" + newUrl;
        }
    }
}
