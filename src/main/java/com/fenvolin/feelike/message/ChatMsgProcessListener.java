/*
 * Callbacks for user taps, message clicks, long presses, recall and resend on chat messages, each
 * given the IMMessage, plus taps on system notices, which are given the CustomAttachment.
 */
package com.fenvolin.feelike.message;

import android.view.View;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface ChatMsgProcessListener {

    void onUserClick(IMMessage message);

    void onUserToClick(IMMessage message);

    void onMessageClick(IMMessage message);

    void onMessageLongClick(IMMessage message, View view);

    void onReCallClick(IMMessage message);

    void onResendClick(IMMessage message);

    void onSystemMsgClick(CustomAttachment attachment);
}
