/*
 * Toast description holding text, display duration and an icon resource id, with equality by value
 * over all three.
 */
package com.mimeren.basemodule.entity;

import android.widget.Toast;

import androidx.annotation.Nullable;

import com.mimeren.basemodule.utils.TextUtil;

public class ToastContent {
    private String text;
    private int time;
    private int iconSrc;

    @Override
    public boolean equals(@Nullable Object obj) {
        if(obj == null || !(obj instanceof ToastContent))
            return false;

        // Text is compared through TextUtil.equals, while duration and icon are compared
        // numerically.
        return TextUtil.equals(text, ((ToastContent) obj).text) && time == ((ToastContent) obj).time && iconSrc == ((ToastContent) obj).iconSrc;
    }

    @Override
    public int hashCode() {
        // Leaving text out still keeps equal objects' hashes equal; for example, time 1 and
        // iconSrc 0 give 31.
        return 31 * time + iconSrc;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getIconSrc() {
        return iconSrc;
    }

    public void setIconSrc(int iconSrc) {
        this.iconSrc = iconSrc;
    }

    public ToastContent(String text, int time) {
        this.text = text;
        this.time = time;
    }

    /**
     * Duration defaults to Toast.LENGTH_SHORT. iconSrc stays 0 here and in the two-argument
     * constructor.
     */
    public ToastContent(String text) {
        this.text = text;
        this.time = Toast.LENGTH_SHORT;
    }

    public ToastContent(String text, int time, int iconSrc) {
        this.text = text;
        this.time = time;
        this.iconSrc = iconSrc;
    }
}
