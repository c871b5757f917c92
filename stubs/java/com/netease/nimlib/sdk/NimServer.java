// In-process stand-in for the NetEase IM server and the SDK's local store: accounts and tokens, login state, each account's messages, observers.
package com.netease.nimlib.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A server stand-in or a test registers IM accounts with {@link #registerAccount}; login then succeeds only with that
 * token. {@link #deliver} sends a message from any account (the path MsgService.sendMessage uses too), {@link #revoke}
 * takes one back, {@link #sendCustomNotification} and {@link #kickOut} reach the logged-in account. Callbacks and
 * observers run on the main looper.
 */
public final class NimServer {
    public static final int CODE_OK = 200;
    /**
     * A wrong token fails with 401 here, while the SDK reports a wrong account or password as 302;
     * an unknown account gives 404 in both.
     */
    public static final int CODE_UNAUTHORIZED = 401;
    public static final int CODE_FORBIDDEN = 403;
    public static final int CODE_NOT_FOUND = 404;
    /**
     * Used here when sending while logged out; the SDK uses 408 for a request that timed out.
     */
    public static final int CODE_NOT_LOGGED_IN = 408;
    public static final int CODE_IO_ERROR = 500;
    public static final int CODE_EXCEPTION = 1000;
    /** Only the sender can revoke, and only this long after sending. */
    public static final long REVOKE_LIMIT_MS = 2 * 60 * 1000;
    /** Intent extra of a tapped notification: an ArrayList holding the received IMMessage. */
    public static final String EXTRA_NOTIFY_CONTENT = "com.netease.nim.EXTRA.NOTIFY_CONTENT";

    public static final String EVENT_ONLINE = "online";
    public static final String EVENT_SYNC = "sync";
    public static final String EVENT_RECEIVE = "receive";
    public static final String EVENT_STATUS = "status";
    public static final String EVENT_RECENT = "recent";
    public static final String EVENT_REVOKE = "revoke";
    public static final String EVENT_CUSTOM = "custom";

    private static Context context;
    private static SDKOptions options;
    private static MsgAttachmentParser parser;
    /**
     * Accounts, messages and recent-list state live only in these static maps and are lost when
     * the process ends, unlike the SDK, which keeps message history in a local database.
     */
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, NimUserInfo> users = new HashMap<>();
    /** owner account -> its messages in arrival order */
    private static final Map<String, List<IMMessage>> stores = new HashMap<>();
    /** owner account -> sessions taken off its recent list until their next message */
    private static final Map<String, Set<String>> hidden = new HashMap<>();
    private static final Map<String, List<Observer>> observers = new HashMap<>();
    private static String account;
    private static StatusCode status = StatusCode.UNLOGIN;
    private static String chatting;
    private static long lastServerId;

    private NimServer() {
    }

    // ---------------------------------------------------------------- server side: accounts and delivery

    /** Creates the account or replaces its token. */
    public static synchronized void registerAccount(String account, String token) {
        tokens.put(account, token);
    }

    public static synchronized void setUserInfo(String account, String name, String avatar) {
        users.put(account, new NimUserInfo(account, name, avatar, null));
    }

    /** Drops accounts, messages and the login; registered observers and the attachment parser stay. */
    public static synchronized void reset() {
        tokens.clear();
        users.clear();
        stores.clear();
        hidden.clear();
        account = null;
        chatting = null;
        status = StatusCode.UNLOGIN;
    }

    /**
     * Sends message from the account from to the account message.getSessionId(): uploads its file, stores the sent
     * copy for from and an incoming copy for the receiver, and notifies whichever of them is logged in here.
     * Returns CODE_OK, or CODE_NOT_FOUND for an unknown receiver.
     */
    public static int deliver(String from, IMMessage message) {
        // Delivery stays inside this process: only a receiver logged in here gets events, where
        // the real service pushes the message to the receiver's devices.
        String to = message.getSessionId();
        IMMessage received;
        boolean toCurrent;
        synchronized (NimServer.class) {
            message.setFromAccount(from);
            message.setDirect(MsgDirectionEnum.Out);
            int code = tokens.containsKey(to) ? CODE_OK : CODE_NOT_FOUND;
            if (code == CODE_OK && !upload(message)) {
                code = CODE_IO_ERROR;
            }
            if (code != CODE_OK) {
                message.setStatus(MsgStatusEnum.fail);
                upsert(from, message);
                return code;
            }
            if (message.getTime() == 0) {
                message.setTime(System.currentTimeMillis());
            }
            message.setServerId(++lastServerId);
            message.setStatus(MsgStatusEnum.success);
            upsert(from, message);
            received = copyOf(message, true);
            received.setSessionId(from);
            received.setDirect(MsgDirectionEnum.In);
            toCurrent = to.equals(account);
            received.setStatus(toCurrent && from.equals(chatting) ? MsgStatusEnum.read : MsgStatusEnum.unread);
            if (options != null && options.preloadAttach) {
                download(to, received);
            }
            upsert(to, received);
        }
        if (toCurrent) {
            fire(EVENT_RECEIVE, new ArrayList<>(Collections.singletonList(copyOf(received, false))));
            fireRecent(to, from);
            if (!from.equals(chatting)) {
                showNotification(received);
            }
        }
        if (from.equals(account)) {
            fireRecent(from, to);
        }
        return CODE_OK;
    }

    /** The sender from takes back its message uuid; the receiver, if logged in here, hears of it. */
    public static int revoke(String from, String uuid) {
        IMMessage theirs;
        String to;
        synchronized (NimServer.class) {
            IMMessage mine = find(from, uuid);
            if (mine == null) {
                return CODE_NOT_FOUND;
            }
            if (mine.getDirect() != MsgDirectionEnum.Out
                    || System.currentTimeMillis() - mine.getTime() > REVOKE_LIMIT_MS) {
                return CODE_FORBIDDEN;
            }
            to = mine.getSessionId();
            store(from).remove(mine);
            theirs = find(to, uuid);
            if (theirs != null) {
                store(to).remove(theirs);
            }
        }
        if (theirs != null && to.equals(account)) {
            fire(EVENT_REVOKE, new RevokeMsgNotification(copyOf(theirs, false)));
            fireRecent(to, from);
        }
        if (from.equals(account)) {
            fireRecent(from, to);
        }
        return CODE_OK;
    }

    /** A notification that is not stored: only a receiver logged in here gets it. */
    public static void sendCustomNotification(String from, String to, String content) {
        if (to.equals(account)) {
            fire(EVENT_CUSTOM, new CustomNotification(from, to, content, System.currentTimeMillis()));
        }
    }

    /** Another device took over the account: it is logged out here. */
    public static void kickOut(String kicked) {
        synchronized (NimServer.class) {
            if (kicked == null || !kicked.equals(account)) {
                return;
            }
            account = null;
            chatting = null;
        }
        setStatus(StatusCode.KICK_BY_OTHER_CLIENT);
    }

    // ---------------------------------------------------------------- client side (used by the service classes)

    public static synchronized void init(Context appContext, SDKOptions sdkOptions) {
        context = appContext == null ? null : appContext.getApplicationContext();
        options = sdkOptions;
    }

    public static synchronized void setAttachmentParser(MsgAttachmentParser attachmentParser) {
        parser = attachmentParser;
    }

    public static synchronized String getAccount() {
        return account;
    }

    public static synchronized StatusCode getStatus() {
        return status;
    }

    public static synchronized NimUserInfo getUserInfo(String user) {
        NimUserInfo info = users.get(user);
        if (info == null && tokens.containsKey(user)) {
            info = new NimUserInfo(user, null, null, null);
        }
        return info;
    }

    /** Checks the token against the registered one; call may be null (automatic login). */
    public static void login(LoginInfo info, Call<LoginInfo> call) {
        setStatus(StatusCode.LOGINING);
        // The token is checked against the map filled by registerAccount, with no network; a good
        // login fires BEGIN_SYNC and SYNC_COMPLETED straight away, as there is nothing to sync.
        post(() -> {
            int code;
            synchronized (NimServer.class) {
                String expected = tokens.get(info.getAccount());
                code = expected == null ? CODE_NOT_FOUND
                        : expected.equals(info.getToken()) ? CODE_OK : CODE_UNAUTHORIZED;
                if (code == CODE_OK) {
                    account = info.getAccount();
                }
            }
            setStatus(code == CODE_OK ? StatusCode.LOGINED
                    : code == CODE_UNAUTHORIZED ? StatusCode.PWD_ERROR : StatusCode.UNLOGIN);
            if (call != null) {
                call.finish(code, code == CODE_OK ? info : null, null);
            }
            if (code == CODE_OK) {
                fire(EVENT_SYNC, LoginSyncStatus.BEGIN_SYNC);
                fire(EVENT_SYNC, LoginSyncStatus.SYNC_COMPLETED);
            }
        });
    }

    public static void logout() {
        synchronized (NimServer.class) {
            account = null;
            chatting = null;
        }
        setStatus(StatusCode.UNLOGIN);
    }

    public static synchronized void observe(String event, Observer observer, boolean register) {
        List<Observer> list = observers.get(event);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(event, list);
        }
        list.remove(observer);
        if (register) {
            list.add(observer);
        }
    }

    /** Marks the message sending, stores it, then delivers it on the main looper. */
    public static Call<Void> send(IMMessage message) {
        Call<Void> call = new Call<>();
        String owner;
        synchronized (NimServer.class) {
            owner = account;
            if (owner != null) {
                message.setFromAccount(owner);
                message.setStatus(MsgStatusEnum.sending);
                upsert(owner, message);
            }
        }
        if (owner == null) {
            message.setStatus(MsgStatusEnum.fail);
            call.finish(CODE_NOT_LOGGED_IN, null, null);
            return call;
        }
        post(() -> {
            int code = deliver(owner, message);
            call.finish(code, null, null);
            fire(EVENT_STATUS, message);
        });
        return call;
    }

    /**
     * notify: the receive observers get the message and its session is updated on the recent list. The message's
     * extensions then read as stored (JSON), as the SDK's own message keeps them.
     */
    public static synchronized void saveLocal(IMMessage message, boolean notify, long time) {
        message.setTime(time);
        if (account != null) {
            message.setLocalExtension(roundTrip(message.getLocalExtension()));
            message.setRemoteExtension(roundTrip(message.getRemoteExtension()));
            upsert(account, message);
            if (notify) {
                fire(EVENT_RECEIVE, new ArrayList<>(Collections.singletonList(message)));
                fireRecent(account, message.getSessionId());
            }
        }
    }

    /** Writes status and attachment status back to the stored copy. */
    public static synchronized void updateStatus(IMMessage message) {
        IMMessage stored = find(account, message.getUuid());
        if (stored != null) {
            stored.setStatus(message.getStatus());
            stored.setAttachStatus(message.getAttachStatus());
        }
    }

    /** Writes the local extension back to the stored copy. */
    public static synchronized void updateLocalExtension(IMMessage message) {
        IMMessage stored = find(account, message.getUuid());
        if (stored != null) {
            stored.setLocalExtension(roundTrip(message.getLocalExtension()));
        }
    }

    public static synchronized void deleteMessage(IMMessage message) {
        IMMessage stored = find(account, message.getUuid());
        if (stored != null) {
            store(account).remove(stored);
        }
    }

    public static synchronized void clearHistory(String sessionId) {
        Iterator<IMMessage> it = store(account).iterator();
        while (it.hasNext()) {
            if (Objects.equals(it.next().getSessionId(), sessionId)) {
                it.remove();
            }
        }
    }

    /**
     * A page of at most limit messages of the anchor's session, older or newer than the anchor (a stored message, or
     * else its time), in ascending time order when asc, else newest first.
     */
    public static synchronized List<IMMessage> query(IMMessage anchor, QueryDirectionEnum direction, int limit,
                                                     boolean asc) {
        List<IMMessage> session = new ArrayList<>();
        for (IMMessage m : store(account)) {
            if (Objects.equals(m.getSessionId(), anchor.getSessionId())) {
                session.add(m);
            }
        }
        Collections.sort(session, BY_TIME);
        int index = -1;
        int after = 0;
        for (int i = 0; i < session.size(); i++) {
            if (session.get(i).getUuid().equals(anchor.getUuid())) {
                index = i;
            }
            if (session.get(i).getTime() <= anchor.getTime()) {
                after = i + 1;
            }
        }
        int from;
        int to;
        if (direction == QueryDirectionEnum.QUERY_OLD) {
            to = index >= 0 ? index : after;
            from = Math.max(0, to - limit);
        } else {
            from = index >= 0 ? index + 1 : after;
            to = Math.min(session.size(), from + limit);
        }
        List<IMMessage> page = new ArrayList<>();
        for (IMMessage m : session.subList(from, to)) {
            page.add(copyOf(m, false));
        }
        if (!asc) {
            Collections.reverse(page);
        }
        return page;
    }

    /** Newest first; sessions with no messages or taken off the list are left out. */
    public static synchronized List<RecentContact> recentContacts(int limit) {
        Map<String, IMMessage> last = new LinkedHashMap<>();
        Map<String, Integer> unread = new HashMap<>();
        Set<String> skip = hidden(account);
        for (IMMessage m : store(account)) {
            String sid = m.getSessionId();
            if (skip.contains(sid)) {
                continue;
            }
            IMMessage previous = last.get(sid);
            if (previous == null || m.getTime() >= previous.getTime()) {
                last.put(sid, m);
            }
            int count = unread.containsKey(sid) ? unread.get(sid) : 0;
            unread.put(sid, m.getStatus() == MsgStatusEnum.unread ? count + 1 : count);
        }
        List<IMMessage> latest = new ArrayList<>(last.values());
        Collections.sort(latest, Collections.reverseOrder(BY_TIME));
        List<RecentContact> result = new ArrayList<>();
        for (IMMessage m : latest.subList(0, Math.min(limit, latest.size()))) {
            result.add(new RecentContact(copyOf(m, false), unread.get(m.getSessionId())));
        }
        return result;
    }

    public static synchronized RecentContact recentContact(String sessionId) {
        for (RecentContact contact : recentContacts(Integer.MAX_VALUE)) {
            if (Objects.equals(contact.getContactId(), sessionId)) {
                return contact;
            }
        }
        return null;
    }

    /** Takes the session off the recent list and marks it read; its messages stay. */
    public static synchronized void deleteRecent(String sessionId) {
        markRead(sessionId);
        hidden(account).add(sessionId);
    }

    /** Puts the message's session back on the recent list. */
    public static void updateRecent(IMMessage message, boolean notify) {
        synchronized (NimServer.class) {
            hidden(account).remove(message.getSessionId());
        }
        if (notify) {
            fireRecent(getAccount(), message.getSessionId());
        }
    }

    public static void clearUnread(String sessionId) {
        synchronized (NimServer.class) {
            markRead(sessionId);
        }
        fireRecent(getAccount(), sessionId);
    }

    public static synchronized int totalUnread() {
        int total = 0;
        for (RecentContact contact : recentContacts(Integer.MAX_VALUE)) {
            total += contact.getUnreadCount();
        }
        return total;
    }

    /** Messages from this session arrive read and raise no notification; null for none. */
    public static synchronized void setChatting(String sessionId) {
        chatting = sessionId;
    }

    /** Copies the uploaded file into the account's own folder and points the attachment's path at it. */
    public static Call<Void> downloadAttachment(IMMessage message) {
        Call<Void> call = new Call<>();
        String owner = getAccount();
        post(() -> {
            boolean done;
            synchronized (NimServer.class) {
                done = owner != null && download(owner, message);
                IMMessage stored = find(owner, message.getUuid());
                if (done && stored != null) {
                    stored.setAttachment(copyAttachment(message.getAttachment(), false));
                    stored.setAttachStatus(AttachStatusEnum.transferred);
                }
            }
            if (!done) {
                message.setAttachStatus(AttachStatusEnum.fail);
            }
            call.finish(done ? CODE_OK : CODE_NOT_FOUND, null, null);
            if (done) {
                fire(EVENT_STATUS, message);
            }
        });
        return call;
    }

    // ---------------------------------------------------------------- internals

    private static final Comparator<IMMessage> BY_TIME = (a, b) -> Long.compare(a.getTime(), b.getTime());

    private static List<IMMessage> store(String owner) {
        List<IMMessage> list = stores.get(owner);
        if (list == null) {
            list = new ArrayList<>();
            if (owner != null) {
                stores.put(owner, list);
            }
        }
        return list;
    }

    private static Set<String> hidden(String owner) {
        Set<String> set = hidden.get(owner);
        if (set == null) {
            set = new HashSet<>();
            if (owner != null) {
                hidden.put(owner, set);
            }
        }
        return set;
    }

    private static IMMessage find(String owner, String uuid) {
        for (IMMessage m : store(owner)) {
            if (m.getUuid().equals(uuid)) {
                return m;
            }
        }
        return null;
    }

    /** Stores a copy, replacing the owner's message with the same uuid; a new message brings its session back. */
    private static void upsert(String owner, IMMessage message) {
        List<IMMessage> list = store(owner);
        IMMessage copy = copyOf(message, false);
        IMMessage old = find(owner, message.getUuid());
        if (old != null) {
            list.set(list.indexOf(old), copy);
        } else {
            list.add(copy);
            hidden(owner).remove(message.getSessionId());
        }
    }

    private static void markRead(String sessionId) {
        for (IMMessage m : store(account)) {
            if (Objects.equals(m.getSessionId(), sessionId) && m.getStatus() == MsgStatusEnum.unread) {
                m.setStatus(MsgStatusEnum.read);
            }
        }
    }

    /** Reads the message back as the store would: send drops what stays on the device (local path and extension). */
    private static IMMessage copyOf(IMMessage src, boolean send) {
        IMMessage copy = new IMMessage(src.getUuid(), src.getSessionId(), src.getSessionType(), src.getMsgType());
        copy.setFromAccount(src.getFromAccount());
        copy.setServerId(src.getServerId());
        copy.setTime(src.getTime());
        copy.setStatus(src.getStatus());
        copy.setDirect(src.getDirect());
        copy.setContent(src.getContent());
        copy.setAttachment(copyAttachment(src.getAttachment(), send));
        copy.setAttachStatus(send ? AttachStatusEnum.def : src.getAttachStatus());
        copy.setRemoteExtension(roundTrip(src.getRemoteExtension()));
        copy.setLocalExtension(send ? null : roundTrip(src.getLocalExtension()));
        return copy;
    }

    /** Built-in attachments are rebuilt from their JSON; custom ones go through the registered parser. */
    private static MsgAttachment copyAttachment(MsgAttachment attachment, boolean send) {
        if (attachment == null) {
            return null;
        }
        String json = attachment.toJson(send);
        if (attachment instanceof ImageAttachment) {
            return FileAttachment.fromJson(new ImageAttachment(), json);
        } else if (attachment instanceof AudioAttachment) {
            return FileAttachment.fromJson(new AudioAttachment(), json);
        } else if (attachment instanceof FileAttachment) {
            return FileAttachment.fromJson(new FileAttachment(), json);
        }
        return parser == null ? attachment : parser.parse(json);
    }

    /** Extensions are kept as JSON: numbers come back as Integer/Long/Double, enums and other objects as text. */
    private static Map<String, Object> roundTrip(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Map<String, Object> result = (Map<String, Object>) fromJson(new JSONObject(toJson(map).toString()));
            return result;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Object toJson(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        } else if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                json.put(String.valueOf(e.getKey()), toJson(e.getValue()));
            }
            return json;
        } else if (value instanceof Collection) {
            JSONArray json = new JSONArray();
            for (Object item : (Collection<?>) value) {
                json.put(toJson(item));
            }
            return json;
        } else if (value instanceof Number || value instanceof Boolean || value instanceof String) {
            return value;
        }
        return value.toString();
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = ((JSONObject) json).keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).get(key)));
            }
            return map;
        } else if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(fromJson(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    /** Copies the attached file to the server's folder and sets its url; false if the copy fails. */
    private static boolean upload(IMMessage message) {
        if (!(message.getAttachment() instanceof FileAttachment)) {
            return true;
        }
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        if (attachment.getUrl() != null || attachment.getPath() == null) {
            return true;
        }
        File source = new File(attachment.getPath());
        File target = source;
        if (context != null) {
            // Uploading is a copy into the app's own nim_server folder with a file uri as the url,
            // unlike the SDK, which uploads to the service and gets back a web url.
            target = new File(new File(context.getFilesDir(), "nim_server"), message.getUuid() + "_" + source.getName());
            if (!copy(source, target)) {
                return false;
            }
        }
        attachment.setUrl(Uri.fromFile(target).toString());
        attachment.setSize(target.length());
        return true;
    }

    /** Fetches the uploaded file into the owner's folder. */
    private static boolean download(String owner, IMMessage message) {
        if (!(message.getAttachment() instanceof FileAttachment)) {
            return false;
        }
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        if (attachment.getUrl() == null) {
            return false;
        }
        // Downloading reads the file uri that upload set and copies it locally, where the SDK
        // fetches the attachment's url over the network.
        File source = new File(Uri.parse(attachment.getUrl()).getPath());
        File target = source;
        if (context != null) {
            target = new File(new File(context.getFilesDir(), "nim/" + owner), source.getName());
            if (!copy(source, target)) {
                return false;
            }
        } else if (!source.exists()) {
            return false;
        }
        attachment.setPath(target.getAbsolutePath());
        message.setAttachStatus(AttachStatusEnum.transferred);
        return true;
    }

    private static boolean copy(File source, File target) {
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A status bar notification that opens the configured entrance with the message in EXTRA_NOTIFY_CONTENT. */
    private static void showNotification(IMMessage message) {
        StatusBarNotificationConfig config = options == null ? null : options.statusBarNotificationConfig;
        if (context == null || config == null || config.notificationEntrance == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ArrayList<IMMessage> extra = new ArrayList<>(Collections.singletonList(message));
        Intent intent = new Intent(context, config.notificationEntrance)
                .putExtra(EXTRA_NOTIFY_CONTENT, extra)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int id = message.getSessionId().hashCode();
        PendingIntent pending = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                    new NotificationChannel("nim_message", "Messages", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "nim_message");
        } else {
            builder = new Notification.Builder(context);
        }
        NimUserInfo sender = getUserInfo(message.getSessionId());
        builder.setSmallIcon(config.notificationSmallIconId != 0 ? config.notificationSmallIconId
                        : android.R.drawable.stat_notify_chat)
                .setContentTitle(sender != null && sender.getName() != null ? sender.getName() : message.getSessionId())
                .setContentText(message.getContent() != null ? message.getContent() : "[" + message.getMsgType() + "]")
                .setContentIntent(pending)
                .setAutoCancel(true)
                .setLights(config.ledARGB, config.ledOnMs, config.ledOffMs);
        manager.notify(id, builder.build());
    }

    private static void setStatus(StatusCode code) {
        synchronized (NimServer.class) {
            status = code;
        }
        fire(EVENT_ONLINE, code);
    }

    private static void fireRecent(String owner, String sessionId) {
        if (owner == null || !owner.equals(getAccount())) {
            return;
        }
        RecentContact contact = recentContact(sessionId);
        if (contact != null) {
            fire(EVENT_RECENT, new ArrayList<>(Collections.singletonList(contact)));
        }
    }

    /** Observers registered when the event runs (not when it is posted) receive it. */
    @SuppressWarnings("unchecked")
    private static void fire(String event, Object value) {
        post(() -> {
            List<Observer> list;
            synchronized (NimServer.class) {
                list = observers.containsKey(event) ? new ArrayList<>(observers.get(event)) : new ArrayList<>();
            }
            for (Observer observer : list) {
                observer.onEvent(value);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The future the services return: its callback runs on the main looper once the result is in. */
    public static final class Call<T> implements AbortableFuture<T> {
        private RequestCallback<T> callback;
        private boolean done;
        private boolean aborted;
        private int code;
        private T value;
        private Throwable error;

        @Override
        public synchronized void setCallback(RequestCallback<T> callback) {
            this.callback = callback;
            if (done) {
                deliver();
            }
        }

        /** An aborted call never calls back. */
        @Override
        public synchronized boolean abort() {
            aborted = true;
            return true;
        }

        public void succeed(T result) {
            finish(CODE_OK, result, null);
        }

        public synchronized void finish(int code, T value, Throwable error) {
            if (done) {
                return;
            }
            done = true;
            this.code = code;
            this.value = value;
            this.error = error;
            if (callback != null) {
                deliver();
            }
        }

        private void deliver() {
            RequestCallback<T> target = callback;
            callback = null;
            if (target == null) {
                return;
            }
            post(() -> {
                synchronized (this) {
                    if (aborted) {
                        return;
                    }
                }
                if (error != null) {
                    target.onException(error);
                } else if (code == CODE_OK) {
                    target.onSuccess(value);
                } else {
                    target.onFailed(code);
                }
            });
        }
    }
}
