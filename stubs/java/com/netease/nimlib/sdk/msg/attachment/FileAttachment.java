// Stand-in for the NetEase IM SDK's file attachment: a local path and, once uploaded, a url.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

public class FileAttachment implements MsgAttachment {
    private String path;
    private String url;
    private long size;
    private String displayName;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toJson(boolean send) {
        try {
            JSONObject json = new JSONObject();
            if (!send) json.put("path", path);
            json.put("url", url).put("size", size).put("name", displayName);
            write(json);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Subclasses add their own fields. */
    protected void write(JSONObject json) throws JSONException {
    }

    protected void read(JSONObject json) {
        path = json.optString("path", null);
        url = json.optString("url", null);
        size = json.optLong("size");
        displayName = json.optString("name", null);
    }

    /** Rebuilds a built-in attachment from toJson output. */
    public static <A extends FileAttachment> A fromJson(A attachment, String json) {
        try {
            attachment.read(new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return attachment;
    }
}
