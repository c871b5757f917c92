// Stand-in for the NetEase IM SDK's parser of custom attachments.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachmentParser {
    MsgAttachment parse(String attach);
}
