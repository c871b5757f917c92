// Stand-in for the NetEase IM SDK's message service, over the logged-in account's store in NimServer.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;
import java.util.Map;

public class MsgService {
    /** Passed to setChattingAccount when no chat is open. */
    public static final String MSG_CHATTING_ACCOUNT_NONE = "";

    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        NimServer.setAttachmentParser(parser);
    }

    /** resend needs nothing extra here: the stored copy with the same uuid is replaced. */
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        return NimServer.send(message);
    }

    /** Stores the message at the given time; notify hands it to the receive observers and updates the recent list. */
    public InvocationFuture<Void> saveMessageToLocalEx(IMMessage message, boolean notify, long time) {
        NimServer.saveLocal(message, notify, time);
        NimServer.Call<Void> call = new NimServer.Call<>();
        call.succeed(null);
        return call;
    }

    public void updateIMMessageStatus(IMMessage message) {
        NimServer.updateStatus(message);
    }

    public void updateIMMessage(IMMessage message) {
        NimServer.updateLocalExtension(message);
    }

    public int getTotalUnreadCount() {
        return NimServer.totalUnread();
    }

    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        NimServer.clearUnread(account);
    }

    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        NimServer.setChatting(MSG_CHATTING_ACCOUNT_NONE.equals(account) ? null : account);
    }

    public RecentContact queryRecentContact(String account, SessionTypeEnum sessionType) {
        return NimServer.recentContact(account);
    }

    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return queryRecentContacts(Integer.MAX_VALUE);
    }

    public InvocationFuture<List<RecentContact>> queryRecentContacts(int limit) {
        NimServer.Call<List<RecentContact>> call = new NimServer.Call<>();
        call.succeed(NimServer.recentContacts(limit));
        return call;
    }

    public void deleteRecentContact(RecentContact recent) {
        NimServer.deleteRecent(recent.getContactId());
    }

    public void updateRecentByMessage(IMMessage message, boolean notify) {
        NimServer.updateRecent(message, notify);
    }

    public AbortableFuture<Void> downloadAttachment(IMMessage message, boolean thumb) {
        return NimServer.downloadAttachment(message);
    }

    /** Deletes every message of the session; deleteRoaming has no meaning here (nothing is kept elsewhere). */
    public void clearChattingHistory(String account, SessionTypeEnum sessionType, boolean deleteRoaming) {
        NimServer.clearHistory(account);
    }

    public void deleteChattingHistory(IMMessage message, boolean deleteRoaming) {
        NimServer.deleteMessage(message);
    }

    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                                int limit, boolean asc) {
        NimServer.Call<List<IMMessage>> call = new NimServer.Call<>();
        call.succeed(NimServer.query(anchor, direction, limit, asc));
        return call;
    }

    /** Only the sender may revoke, within NimServer.REVOKE_LIMIT_MS; push texts are not used here. */
    public InvocationFuture<Void> revokeMessage(IMMessage message, String customApnsText,
                                                Map<String, Object> pushPayload, boolean shouldNotifyBeCounted,
                                                String postscript, String attach) {
        NimServer.Call<Void> call = new NimServer.Call<>();
        String owner = NimServer.getAccount();
        if (owner == null) {
            call.finish(NimServer.CODE_NOT_LOGGED_IN, null, null);
        } else {
            call.finish(NimServer.revoke(owner, message.getUuid()), null, null);
        }
        return call;
    }
}
