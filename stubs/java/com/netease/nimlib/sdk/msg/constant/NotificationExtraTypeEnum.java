// Stand-in for the NetEase IM SDK's notification payload types (MESSAGE: the intent carries an ArrayList of IMMessage).
package com.netease.nimlib.sdk.msg.constant;

public enum NotificationExtraTypeEnum {
    MESSAGE
}
