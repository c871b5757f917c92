/*
 * Parcelable record of a chat partner's relation to the current user and of their profile fields;
 * NormalDataManager stores one per chat user id. Only nick_name has a setter; the Parcel
 * constructor fills the other fields.
 */
package com.fenvolin.feelike.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel order must match in writeToParcel and the Parcel constructor: follow_id, friend_id,
 * friend_status, head_url, name, remark_name, user_id, nick_name.
 */
public class ChatUserInfo implements Parcelable {

    private int follow_id;
    private int friend_id;
    private int friend_status;
    private String head_url;
    private String name;
    private String remark_name;
    private String nick_name;
    private int user_id;

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public int getFollow_id() {
        return follow_id;
    }



    public int getFriend_id() {
        return friend_id;
    }



    public int getFriend_status() {
        return friend_status;
    }



    public String getHead_url() {
        return head_url;
    }



    public String getName() {
        return name;
    }




    public String getRemark_name() {
        return remark_name;
    }




    public int getUser_id() {
        return user_id;
    }



    /**
     * Android calls createFromParcel to rebuild an instance from the data that writeToParcel
     * produced.
     */
    public static final Creator<ChatUserInfo> CREATOR = new Creator<ChatUserInfo>() {
        @Override
        public ChatUserInfo createFromParcel(Parcel in) {
            return new ChatUserInfo(in);
        }

        @Override
        public ChatUserInfo[] newArray(int size) {
            return new ChatUserInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be written here and read in the Parcel constructor at the same
        // position; any mismatch shifts every later read.
        dest.writeInt(this.follow_id);
        dest.writeInt(this.friend_id);
        dest.writeInt(this.friend_status);
        dest.writeString(this.head_url);
        dest.writeString(this.name);
        dest.writeString(this.remark_name);
        dest.writeInt(this.user_id);
        dest.writeString(this.nick_name);
    }

    /**
     * Leaves the ints at 0 and the strings at null.
     */
    public ChatUserInfo() {
    }

    protected ChatUserInfo(Parcel in) {
        this.follow_id = in.readInt();
        this.friend_id = in.readInt();
        this.friend_status = in.readInt();
        this.head_url = in.readString();
        this.name = in.readString();
        this.remark_name = in.readString();
        this.user_id = in.readInt();
        this.nick_name = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }
}
