// Stand-in for the NetEase IM SDK's audio attachment (duration in milliseconds).
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioAttachment extends FileAttachment {
    private long duration;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    protected void write(JSONObject json) throws JSONException {
        json.put("dur", duration);
    }

    @Override
    protected void read(JSONObject json) {
        super.read(json);
        duration = json.optLong("dur");
    }
}
