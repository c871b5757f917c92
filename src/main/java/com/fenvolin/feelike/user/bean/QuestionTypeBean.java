/*
 * Question type that can be passed through an Android Parcel, holding an id, a type name and an
 * isChecked flag.
 */
package com.fenvolin.feelike.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class QuestionTypeBean implements Parcelable {
    protected int _id;
    protected String question_type;

    /**
     * Not written to the Parcel, so a copy rebuilt from a Parcel always has isChecked false.
     */
    public boolean isChecked;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(String question_type) {
        this.question_type = question_type;
    }

    protected QuestionTypeBean(Parcel in) {
        _id = in.readInt();
        question_type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor: _id first, then
        // question_type.
        dest.writeInt(_id);
        dest.writeString(question_type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Android Parcelable contract needs this static CREATOR to rebuild single instances and
     * arrays from a Parcel.
     */
    public static final Creator<QuestionTypeBean> CREATOR = new Creator<QuestionTypeBean>() {
        @Override
        public QuestionTypeBean createFromParcel(Parcel in) {
            return new QuestionTypeBean(in);
        }

        @Override
        public QuestionTypeBean[] newArray(int size) {
            return new QuestionTypeBean[size];
        }
    };
}
