/*
 * Holds an anonymous user's head image URL and id and passes them between Android components as a
 * Parcelable. writeToParcel writes the two strings in a fixed order and the Parcel constructor
 * reads them back in the same order. CREATOR is the static hook Android uses to rebuild instances
 * from a Parcel.
 */
package com.fenvolin.feelike.circle.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * - Decription: 匿名用户信息
 */
public class DynamicUserBean implements Parcelable {
    public static final Parcelable.Creator<DynamicUserBean> CREATOR = new Parcelable.Creator<DynamicUserBean>() {
        @Override
        public DynamicUserBean createFromParcel(Parcel source) {
            return new DynamicUserBean(source);
        }

        @Override
        public DynamicUserBean[] newArray(int size) {
            return new DynamicUserBean[size];
        }
    };
    private String anonymous_head_url;
    private String anonymous_id;

    public DynamicUserBean() {
    }

    /**
     * Reads must stay in the order writeToParcel writes; swapping them would swap the URL and the
     * id.
     */
    protected DynamicUserBean(Parcel in) {
        this.anonymous_head_url = in.readString();
        this.anonymous_id = in.readString();
    }

    public String getAnonymous_head_url() {
        return anonymous_head_url;
    }

    public void setAnonymous_head_url(String anonymous_head_url) {
        this.anonymous_head_url = anonymous_head_url;
    }

    public String getAnonymous_id() {
        return anonymous_id;
    }

    public void setAnonymous_id(String anonymous_id) {
        this.anonymous_id = anonymous_id;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.anonymous_head_url);
        dest.writeString(this.anonymous_id);
    }
}
