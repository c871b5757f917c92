// Stand-in for the app's API server: messages sent and recalled on the server side through the IM stand-in, system messages, and a chat peer's info.
package apiserver;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A message goes through NimServer.deliver, as the IM server would pass it on: only between friends (send_status 1
 * sent, 2 not friends, 3 refused or failed). System messages come from the account SYSTEM_ACCID with a custom
 * attachment that the app reads as CustomAttachData.
 */
class ImApi {

    static final String SYSTEM_ACCID = "feelike_system";
    static final int SENT = 1;
    static final int NOT_FRIEND = 2;
    static final int FAILED = 3;

    /** A custom attachment holding CustomAttachData as JSON; the IM stand-in hands it to the app's parser. */
    static class Notice implements MsgAttachment {
        final String json;

        Notice(String json) {
            this.json = json;
        }

        @Override
        public String toJson(boolean send) {
            return json;
        }
    }

    static void register(ApiServer api) {
        Store store = api.store;
        // server id -> a message this server sent, so that its sender can recall it
        Map<Long, IMMessage> sent = new HashMap<>();

        api.route("POST", "/api/v1/im/sendMsgTxt", call -> {
            IMMessage m = message(store, call, MsgTypeEnum.text);
            m.setContent(call.need("msg"));
            return send(store, call.user, m, sent);
        });
        api.route("POST", "/api/v1/im/sendMsgImage", call -> {
            IMMessage m = message(store, call, MsgTypeEnum.image);
            ImageAttachment a = new ImageAttachment();
            a.setUrl(call.need("url"));
            a.setDisplayName(call.str("name"));
            a.setSize(Long.parseLong(call.need("size")));
            a.setWidth((int) Float.parseFloat(call.need("w")));
            a.setHeight((int) Float.parseFloat(call.need("h")));
            m.setAttachment(a);
            return send(store, call.user, m, sent);
        });
        api.route("POST", "/api/v1/im/sendMsgAudio", call -> {
            IMMessage m = message(store, call, MsgTypeEnum.audio);
            AudioAttachment a = new AudioAttachment();
            a.setUrl(call.need("url"));
            a.setSize(Long.parseLong(call.need("size")));
            a.setDuration(Long.parseLong(call.need("dur")));
            m.setAttachment(a);
            return send(store, call.user, m, sent);
        });
        // Answers 1 once the message is taken back on both sides.
        api.route("POST", "/api/v1/im/recallMsg", call -> {
            IMMessage m = sent.get(Long.parseLong(call.need("msgId")));
            if (m == null || !m.getFromAccount().equals(call.user.accid)
                    || call.str("to_accid") != null && !call.str("to_accid").equals(m.getSessionId())
                    || m.getTime() != Long.parseLong(call.need("timetag"))) {
                throw new ApiServer.Fail(1, "消息不存在");
            }
            int code = NimServer.revoke(call.user.accid, m.getUuid());
            if (code == NimServer.CODE_FORBIDDEN) {
                throw new ApiServer.Fail(1, "发送超过2分钟的消息无法撤回");
            } else if (code != NimServer.CODE_OK) {
                throw new ApiServer.Fail(1, "消息不存在");
            }
            sent.remove(m.getServerId());
            return 1;
        });
        // ChatUserInfo of the peer named by accid or user_id, as the logged-in user sees them.
        api.route("GET", "/api/v1/im/setting/info", call -> {
            Store.User u = call.str("user_id") != null ? store.user(call.num("user_id", 0)) : user(store, call.need("accid"));
            Store.Follow follow = store.follow(call.user, u);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("user_id", u._id);
            m.put("name", u.nick_name);
            m.put("nick_name", u.nick_name);
            m.put("head_url", u.head_url);
            m.put("remark_name", store.remark(call.user, u));
            m.put("follow_id", follow == null ? 0 : follow._id);
            m.put("friend_id", store.friendId(call.user, u));
            m.put("friend_status", store.friendStatus(call.user, u));
            return m;
        });
        api.route("GET", "/api/v1/im/qiniu/token", call -> UploadApi.token(api, call.user, "im", call.str("suffix_name")));
    }

    /**
     * Sends a system message to the user: CustomAttachData with the detail type (ChatActivity opens the screen it
     * names), the text, the link text and the id it opens. Returns the IM stand-in's code.
     */
    static int notify(Store store, Store.User to, int detailType, String content, String link, Integer targetId) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("msg_detail_type", detailType);
        data.put("msg_type", 0);
        data.put("content", content);
        data.put("target_link_txt", link);
        data.put("tartget_id", targetId);
        IMMessage m = new IMMessage(uuid(), to.accid, SessionTypeEnum.P2P, MsgTypeEnum.custom);
        m.setContent(content);
        m.setAttachment(new Notice(ApiServer.GSON.toJson(data)));
        m.setTime(System.currentTimeMillis());
        store.registerIm(to);
        return NimServer.deliver(SYSTEM_ACCID, m);
    }

    private static IMMessage message(Store store, ApiServer.Call call, MsgTypeEnum type) {
        IMMessage m = new IMMessage(uuid(), user(store, call.need("to_accid")).accid, SessionTypeEnum.P2P, type);
        m.setTime(System.currentTimeMillis());
        return m;
    }

    /** SendMessageResult: send_status, and the message's server id and time once it went out. */
    private static Map<String, Object> send(Store store, Store.User from, IMMessage m, Map<Long, IMMessage> sent) {
        Store.User to = user(store, m.getSessionId());
        int status = store.friendStatus(from, to) == 4 ? SENT : store.friendId(from, to) != 0 ? FAILED : NOT_FRIEND;
        if (status == SENT) {
            store.registerIm(to);
            if (NimServer.deliver(from.accid, m) == NimServer.CODE_OK) {
                sent.put(m.getServerId(), m);
            } else {
                status = FAILED;
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("send_status", status);
        result.put("msgid", status == SENT ? m.getServerId() : 0);
        result.put("timetag", status == SENT ? m.getTime() : 0);
        return result;
    }

    private static Store.User user(Store store, String accid) {
        for (Store.User u : store.users.values()) {
            if (accid.equals(u.accid)) {
                return u;
            }
        }
        throw new ApiServer.Fail(1, "用户不存在");
    }

    private static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
