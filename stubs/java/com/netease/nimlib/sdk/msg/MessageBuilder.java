// Stand-in for the NetEase IM SDK's message factory.
package com.netease.nimlib.sdk.msg;

import android.graphics.BitmapFactory;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.UUID;

public class MessageBuilder {
    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        IMMessage message = create(sessionId, sessionType, MsgTypeEnum.text);
        message.setContent(text);
        return message;
    }

    /** Width and height are read from the file's header. */
    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file,
                                               String displayName) {
        ImageAttachment attachment = fill(new ImageAttachment(), file, displayName);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        attachment.setWidth(Math.max(bounds.outWidth, 0));
        attachment.setHeight(Math.max(bounds.outHeight, 0));
        IMMessage message = create(sessionId, sessionType, MsgTypeEnum.image);
        message.setAttachment(attachment);
        return message;
    }

    /** duration in milliseconds. */
    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, File file,
                                               long duration) {
        AudioAttachment attachment = fill(new AudioAttachment(), file, file.getName());
        attachment.setDuration(duration);
        IMMessage message = create(sessionId, sessionType, MsgTypeEnum.audio);
        message.setAttachment(attachment);
        return message;
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, String content,
                                                MsgAttachment attachment) {
        IMMessage message = create(sessionId, sessionType, MsgTypeEnum.custom);
        message.setContent(content);
        message.setAttachment(attachment);
        return message;
    }

    /** A history anchor at the given time; it matches no stored message. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        IMMessage message = new IMMessage("", sessionId, sessionType, MsgTypeEnum.undef);
        message.setTime(time);
        return message;
    }

    private static IMMessage create(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum type) {
        IMMessage message = new IMMessage(UUID.randomUUID().toString().replace("-", ""), sessionId, sessionType, type);
        message.setFromAccount(NimServer.getAccount());
        message.setTime(System.currentTimeMillis());
        return message;
    }

    private static <A extends FileAttachment> A fill(A attachment, File file, String displayName) {
        attachment.setPath(file.getAbsolutePath());
        attachment.setSize(file.length());
        attachment.setDisplayName(displayName);
        return attachment;
    }
}
