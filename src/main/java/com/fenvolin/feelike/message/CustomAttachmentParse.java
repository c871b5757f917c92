/*
 * Turns an attachment JSON string into a CustomAttachment, the reverse of CustomAttachment.toJson;
 * the converted CustomAttachData is stored without any checks.
 */
package com.fenvolin.feelike.message;

import com.mimeren.basemodule.utils.GsonUtils;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

public class CustomAttachmentParse implements MsgAttachmentParser {

    @Override
    public MsgAttachment parse(String s) {
        CustomAttachment attachment = new CustomAttachment();
        CustomAttachData attachData =  GsonUtils.convertObj(s, CustomAttachData.class);
        attachment.setData(attachData);
        return attachment;
    }
}
