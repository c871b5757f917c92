/*
 * Integer codes for a message's extension state: not friends, communication failure, recall and
 * missing attachment.
 */
package com.fenvolin.feelike.message;

/**
 * 消息的扩展类型
 */
public class MessageExtType {
    public static final int TYPE_ERROR_NOT_FRIEND = 2;//互相不是好友
    public static final int TYPE_ERROR_ATTACHMENT_NOT_EXIST = 400;//附件不存在

    public static final int TYPE_ERROR_COMMUNITE_ERROR = 3;//通讯失败
    public static final int TYPE_RECALL = 4;//撤回
}
