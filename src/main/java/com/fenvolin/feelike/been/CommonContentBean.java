/*
 * Wraps a single text value. It exposes the value as getValue for SingleDataSelectorDialog and
 * makes it Parcelable, so it can be passed in a Bundle or Intent.
 */
package com.fenvolin.feelike.been;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolin.feelike.widget.dialog.SingleDataSelectorDialog;

/**
 * <pre>
 * desc   : 简单基类
 * </pre>
 */
public class CommonContentBean implements SingleDataSelectorDialog.SingleData, Parcelable {

    protected String content;

    @Override
    public String getValue() {
        return content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * setValue and setContent both write the same content field.
     */
    public void setValue(String content) {
        this.content = content;
    }

    public CommonContentBean(String content) {
        this.content = content;
    }

    public CommonContentBean() {}


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only content is written, and the Parcel constructor below reads it back in the same
        // order. Any field added here must be written and read in matching order.
        dest.writeString(this.content);
    }

    protected CommonContentBean(Parcel in) {
        this.content = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Always rebuilds a CommonContentBean through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<CommonContentBean> CREATOR = new Parcelable.Creator<CommonContentBean>() {
        @Override
        public CommonContentBean createFromParcel(Parcel source) {
            return new CommonContentBean(source);
        }

        @Override
        public CommonContentBean[] newArray(int size) {
            return new CommonContentBean[size];
        }
    };
}
