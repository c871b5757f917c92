/*
 * Wraps a CustomAttachData as a NIM message attachment; toJson serializes only the data through
 * GsonUtils and ignores its boolean argument.
 */
package com.fenvolin.feelike.message;

import com.mimeren.basemodule.utils.GsonUtils;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public class CustomAttachment implements MsgAttachment {
    private CustomAttachData data;

    @Override
    public String toJson(boolean b) {
        return GsonUtils.toJson(data);
    }

    public CustomAttachData getData() {
        return data;
    }

    public void setData(CustomAttachData data) {
        this.data = data;
    }
}
