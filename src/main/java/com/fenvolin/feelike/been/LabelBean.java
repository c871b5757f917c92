/*
 * Adds an id and a url to UserTagBean, which Gson maps from the JSON keys "_id" and "url".
 */
package com.fenvolin.feelike.been;

import com.google.gson.annotations.SerializedName;
import com.fenvolin.feelike.user.bean.UserTagBean;

public class LabelBean extends UserTagBean {

    @SerializedName("_id")
    public int id;

    @SerializedName("url")
    public String url;
}
