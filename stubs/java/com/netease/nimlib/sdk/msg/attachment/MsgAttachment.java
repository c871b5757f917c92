// Stand-in for the NetEase IM SDK's message attachment.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachment extends Serializable {
    /** send: the form that goes to the other side (no local file path). */
    String toJson(boolean send);
}
