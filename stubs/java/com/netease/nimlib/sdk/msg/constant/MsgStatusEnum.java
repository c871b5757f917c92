// Stand-in for the NetEase IM SDK's message states (incoming ones are unread until read).
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    sending, success, fail, unread, read
}
