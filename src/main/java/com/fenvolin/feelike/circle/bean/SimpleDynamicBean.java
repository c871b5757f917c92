/*
 * Holds a short summary of a post: author id, name and head image URL, text, optional audio URL
 * and duration, country through detail address, counts, like id, scope, times and a list of
 * CommonContentBean images. It travels between Android components as a Parcelable. writeToParcel
 * writes all nineteen fields in one fixed sequence, and the Parcel constructor reads them back in
 * that same sequence, ending with the image list. DynamicNineGridLayout keeps one and passes it to
 * its click listener on a touch-up.
 */
package com.fenvolin.feelike.circle.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolin.feelike.been.CommonContentBean;

import java.util.List;

/**
 * - Decription: 简要动态信息
 */
public class SimpleDynamicBean implements Parcelable {
    /**
     * Field order here does not matter for parceling; only the read sequence in the Parcel
     * constructor and the write sequence in writeToParcel must agree.
     */
    private int scope;
    private String audio_url;
    private int audio_duration;
    private String city;
    private int comment_count;
    private String content;
    private String country;
    private String create_time;
    private int fuser_id;
    private String last_update_time;
    private int like_count;
    private int _id;
    private int like_id;
    private String province;
    private String region;
    private String detail_address;
    /**
     * Written last with writeTypedList and rebuilt with createTypedArrayList through
     * CommonContentBean.CREATOR; a null list is written as a marker and read back as null.
     */
    private List<CommonContentBean> images;
    private String fuser_head_url;
    private String fuser_name;
    /**
     * Android looks up this static field named CREATOR to rebuild the object; createFromParcel
     * hands the Parcel to the protected constructor.
     */
    public static final Creator<SimpleDynamicBean> CREATOR = new Creator<SimpleDynamicBean>() {
        @Override
        public SimpleDynamicBean createFromParcel(Parcel in) {
            return new SimpleDynamicBean(in);
        }

        @Override
        public SimpleDynamicBean[] newArray(int size) {
            return new SimpleDynamicBean[size];
        }
    };

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public int getAudio_duration() {
        return audio_duration;
    }

    public void setAudio_duration(int audio_duration) {
        this.audio_duration = audio_duration;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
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

    public int getLike_id() {
        return like_id;
    }

    public void setLike_id(int like_id) {
        this.like_id = like_id;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public Object getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public List<CommonContentBean> getImages() {
        return images;
    }

    public void setImages(List<CommonContentBean> images) {
        this.images = images;
    }

    public String getDetail_address() {
        return detail_address;
    }

    public void setDetail_address(String detail_address) {
        this.detail_address = detail_address;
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

    /**
     * Must read in exactly the sequence writeToParcel writes: values carry no names, so one
     * swapped or missing read shifts every later field, for example reading fuser_id before
     * fuser_name would give fuser_id an int read from string data.
     */
    protected SimpleDynamicBean(Parcel in) {
        this._id = in.readInt();
        this.audio_url = in.readString();
        this.audio_duration = in.readInt();
        this.city = in.readString();
        this.comment_count = in.readInt();
        this.content = in.readString();
        this.country = in.readString();
        this.create_time = in.readString();
        this.fuser_head_url = in.readString();
        this.fuser_name = in.readString();
        this.fuser_id = in.readInt();
        this.last_update_time = in.readString();
        this.like_count = in.readInt();
        this.like_id = in.readInt();
        this.province = in.readString();
        this.region = in.readString();
        this.detail_address = in.readString();
        // scope comes after detail_address here, matching its write near the end of writeToParcel.
        this.scope = in.readInt();
        this.images = in.createTypedArrayList(CommonContentBean.CREATOR);
    }

    /**
     * Leaves every field at its default: 0 for the ints, null for the strings and for the image
     * list.
     */
    public SimpleDynamicBean() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write sequence starts with _id; any field added to the class must go into both
        // sequences at the same place.
        dest.writeInt(this._id);
        dest.writeString(this.audio_url);
        dest.writeInt(this.audio_duration);
        dest.writeString(this.city);
        dest.writeInt(this.comment_count);
        dest.writeString(this.content);
        dest.writeString(this.country);
        dest.writeString(this.create_time);
        dest.writeString(this.fuser_head_url);
        dest.writeString(this.fuser_name);
        dest.writeInt(this.fuser_id);
        dest.writeString(this.last_update_time);
        dest.writeInt(this.like_count);
        dest.writeInt(this.like_id);
        dest.writeString(this.province);
        dest.writeString(this.region);
        dest.writeString(this.detail_address);
        dest.writeInt(this.scope);
        // writeTypedList writes the element count and then each element through its own
        // writeToParcel.
        dest.writeTypedList(this.images);
    }

    @Override
    public int describeContents() {
        // 0 marks that the parcel carries no file descriptors.
        return 0;
    }

}
