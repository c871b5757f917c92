// Stand-in for the NetEase IM SDK's image attachment.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageAttachment extends FileAttachment {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** No separate thumbnail is made: the thumbnail is the image itself. */
    public String getThumbPath() {
        return getPath();
    }

    @Override
    protected void write(JSONObject json) throws JSONException {
        json.put("w", width).put("h", height);
    }

    @Override
    protected void read(JSONObject json) {
        super.read(json);
        width = json.optInt("w");
        height = json.optInt("h");
    }
}
