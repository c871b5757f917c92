/*
 * Wraps the NetEase NIM SDK in one lazily created instance that logs in, relays SDK events to
 * app-side ImObserver listeners, and stores and sends outgoing messages. SDK observers are
 * registered when the first listener subscribes and removed when the last one leaves, and every
 * event is forwarded by looping over that shared list. Failed logins are retried through MyHandler
 * using the stored credentials, and a successful login starts the sync-status observer. Outgoing
 * messages are written to the local store first, then sent or marked failed with an error type in
 * their local extension. Attachment downloads are kept in a future map so they can be aborted, and
 * a server-time offset timestamps locally saved messages.
 */
package com.fenvolin.feelike.message;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.mimeren.basemodule.log.Logs;
import com.mimeren.basemodule.utils.TextUtil;
import com.mimeren.basemodule.utils.TimeUtil;
import com.fenvolin.feelike.been.UserInfoManager;
import com.fenvolin.feelike.net.BaseResult;
import com.nanchen.compresshelper.CompressHelper;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.misc.MiscService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class ImMessageManager {
    /**
     * Callbacks fanned out to every subscribed listener in subscription order; each dispatch site
     * first checks that the observers list is non-null and non-empty.
     */
    public interface ImObserver {
        /**
         * isLocal is true only for the unlimited recent-contact query in getRecentContact; SDK
         * pushes, the first 50-item query and getContact all pass false.
         */
        void onContactListGet(boolean isLocal, List<RecentContact> contacts);

        void onMessageReceive(List<IMMessage> msgList);

        /**
         * isDelete is true only from deleteMessage; updateMsgStatus and updateMsgExt pass false
         * after rewriting the message's status or extension.
         */
        void onMessageChange(IMMessage message, boolean isDelete);

        void onMessageRevoke(IMMessage message);

        /**
         * Receives either the empty-credentials text from loginBase or the connection-failure text
         * once MyHandler stops retrying.
         */
        void loginFail(String message);

        /**
         * Carries no payload; it is fired by refreshFriendShip, which custom notifications
         * mentioning deleteFriend or AddFriend trigger.
         */
        void onMessageCustomNotification();

        /**
         * Fired when the SDK reports SYNC_COMPLETED to loginSyncObserver, which is registered by
         * syncAllMessage after a successful login.
         */
        void syncMessageComplete();
    }

    /**
     * volatile so the double-checked locking in getInstance sees a fully constructed instance.
     */
    private static volatile ImMessageManager manager;
    /**
     * accId and accToken hold the last non-empty credentials passed to loginBase, so MyHandler can
     * retry without the caller supplying them again.
     */
    private String accId;
    private String accToken;
    private static final String TAG = "ImMessageManager";

    /**
     * Null means the SDK observers are not registered; subscribeIm creates the list on first use
     * and unSubscribeIm sets it back to null when it empties.
     */
    private List<ImObserver> observers;
    /**
     * Download futures keyed by message uuid; entries are removed in the download callbacks and
     * aborted through cancelDownloadAttachment or cancelAllDownload.
     */
    private Map<String, AbortableFuture> futureMap = new HashMap<>();
    /**
     * Server time minus local time in milliseconds, added by getTime; stays 0 until a server-time
     * request succeeds.
     */
    private long timeGap = 0L;
    /**
     * Local time of the last successful server-time fetch, used by refreshTime to skip requests
     * made within 30 seconds.
     */
    private long lastRefreshTime = 0L;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that first calls
     * getInstance, so that thread needs a Looper and login retries run on it.
     */
    private MyHandler handler = new MyHandler(this);

    // 使用发送的消息返回结果的map
    private Map<Long, IMMessage> sendingMsgMap = new HashMap<>();
    /**
     * Unsent text per accid, held only in memory; a later put for the same accid replaces the
     * earlier draft.
     */
    private Map<String, String> dratfMap = new HashMap<>();
    /**
     * Filled by processSendResult with the send result keyed by message uuid.
     */
    private Map<String, BaseResult<SendMessageResult>> sendedMsgMap = new HashMap<>();


    /**
     * Recent-contact changes pushed by the SDK; system-message contacts trigger a user refresh
     * before the list reaches listeners as non-local.
     */
    private Observer<List<RecentContact>> contactObserver =
            new Observer<List<RecentContact>>() {
                @Override
                public void onEvent(List<RecentContact> recentContacts) {
                    Logs.d("ImLog", "on contact receive " + recentContacts.get(0).getUnreadCount());
                    filterUpdateUserInfo(recentContacts);

                    if (observers != null && observers.size() > 0) {
                        for (ImObserver observer : observers) {
                            observer.onContactListGet(false, recentContacts);
                        }
                    }
                }
            };

    /**
     * 消息撤销观察对象
     */
    private Observer<RevokeMsgNotification> messageRevokeObserver = new Observer<RevokeMsgNotification>() {
        // Forwards only the revoked message taken from the notification to every listener.
        @Override
        public void onEvent(RevokeMsgNotification revokeMsgNotification) {
            if (observers != null && observers.size() > 0) {
                for (ImObserver observer : observers) {
                    observer.onMessageRevoke(revokeMsgNotification.getMessage());
                }
            }

        }
    };

    /**
     * Pairs two sightings of the same outgoing server id through sendingMsgMap. The first is
     * stored, and the second deletes the stored copy locally. For example, an Out message with
     * server id 42 is stored; a later single-message batch whose Out message also has id 42 calls
     * deleteMessage on the stored one and removes the key. Listeners then get the new batch
     * unchanged.
     */
    private Observer<List<IMMessage>> messageObserver =
            new Observer<List<IMMessage>>() {
                @Override
                public void onEvent(List<IMMessage> imMessages) {
                    Logs.d("ImLog", "on message receive");

                    // While entries are pending, only batches of exactly one outgoing message are
                    // matched; larger batches leave the map as it is.
                    if (sendingMsgMap.size() > 0) {
                        if (imMessages.size() == 1 && imMessages.get(0).getDirect() == MsgDirectionEnum.Out) {
                            if (sendingMsgMap.containsKey(imMessages.get(0).getServerId())) {
                                deleteMessage(sendingMsgMap.get(imMessages.get(0).getServerId()));
                                sendingMsgMap.remove(imMessages.get(0).getServerId());
                            } else {
                                // Server id 0 or below is not recorded, so messages without a
                                // server id never take part in the pairing.
                                if (imMessages.get(0).getDirect() == MsgDirectionEnum.Out
                                        && imMessages.get(0).getServerId() > 0) {
                                    sendingMsgMap.put(imMessages.get(0).getServerId(), imMessages.get(0));
                                }
                            }
                        }
                    } else {
                        // With an empty map only the first message of the batch is checked,
                        // whatever the batch size.
                        if (imMessages.get(0).getDirect() == MsgDirectionEnum.Out
                                && imMessages.get(0).getServerId() > 0) {
                            sendingMsgMap.put(imMessages.get(0).getServerId(), imMessages.get(0));
                        }
                    }


                    // Debug logging of each received message's content, session type, type and raw
                    // attachment string.
                    if (imMessages != null && imMessages.size() > 0) {
                        for (IMMessage msg : imMessages) {
                            Logs.d("FeelikeDebug", msg.getContent() + ", " + msg.getSessionType() + ", " + msg.getMsgType());
                            if (msg.getAttachStr() != null) {
                                Logs.d("FeelikeDebug", msg.getAttachStr());
                            }
                        }
                    }

                    // Listeners may see a deletion callback from the pairing above before this
                    // receive callback for the same batch.
                    if (observers != null && observers.size() > 0) {
                        for (ImObserver observer : observers) {
                            observer.onMessageReceive(imMessages);
                        }
                    }
                }
            };

    /**
     * Status changes are only logged here; listeners learn of status changes only through
     * updateMsgStatus and updateMsgExt.
     */
    private Observer<IMMessage> messageStatusObserver =
            new Observer<IMMessage>() {
                @Override
                public void onEvent(IMMessage imMessage) {
                    Logs.d("ImLog", "on message status change");
                }
            };

    /**
     * Matches by substring of the notification content, so any content containing deleteFriend or
     * AddFriend refreshes friendship; other notifications are only logged.
     */
    private Observer<CustomNotification> systemMessageObserver =
            new Observer<CustomNotification>() {
                @Override
                public void onEvent(CustomNotification imMessages) {
                    Logs.d("ImLog", "receive system message");
                    Logs.d("ImLog.RecevieCustomMessage", JSONObject.toJSONString(imMessages));
                    if (imMessages.getContent().contains("deleteFriend") || imMessages.getContent().contains("AddFriend")) {
                        refreshFriendShip();
                    }
                }
            };

    /**
     * Public so callers can force the same friendship refresh signal that matching custom
     * notifications produce.
     */
    public void refreshFriendShip() {
        if (observers != null && observers.size() > 0) {
            for (ImObserver observer : observers) {
                observer.onMessageCustomNotification();
            }
        }
    }

    /**
     * Requests the server-time offset as soon as the singleton is built; lastRefreshTime starts at
     * 0, so the 30-second throttle lets it through.
     */
    private ImMessageManager() {
        refreshTime();
    }

    public void init() {

    }

    /**
     * Stores the draft as given, including null or empty text.
     */
    public void putDraftMessage(String accid, String message) {
        dratfMap.put(accid, message);
    }

    /**
     * Returns null when no draft was stored for the accid.
     */
    public String getDraftMessage(String accid) {
        return dratfMap.get(accid);
    }

    /**
     * Returns the live map itself, so changes made by the caller alter the stored drafts.
     */
    public Map<String, String> getDraftMap() {
        return dratfMap;
    }

    public static ImMessageManager getInstance() {
        if (manager == null) {
            synchronized (ImMessageManager.class) {
                if (manager == null) {
                    manager = new ImMessageManager();
                }
            }
        }
        return manager;
    }

    /**
     * Only the LOGINED status counts; any other SDK state, such as connecting, makes login start a
     * fresh attempt.
     */
    public boolean isLogin() {
        return NIMClient.getStatus() == StatusCode.LOGINED;

    }

    /**
     * Stops at the first contact whose attachment is a CustomAttachment, so refreshUser runs at
     * most once per pushed batch.
     */
    private void filterUpdateUserInfo(List<RecentContact> recentContacts) {
        if (recentContacts == null || recentContacts.size() <= 0) {
            return;
        }
        for (RecentContact contact : recentContacts) {
            if (isSystemMsg(contact)) {
                UserInfoManager.getInstance().refreshUser();
                return;
            }
        }
    }

    /**
     * **********************消息收发观察者***********************
     */
    public void subscribeIm(ImObserver observer) {
        // The first call registers all five SDK observers. ArrayList allows duplicates, so a
        // listener added twice gets every event twice and needs two unsubscribes.
        Logs.d("ImLog", "subscribeIm " + observer.getClass().getName());
        if (observers == null) {
            observers = new ArrayList<>();
            NIMClient.getService(MsgServiceObserve.class).observeRecentContact(contactObserver, true);
            NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, true);
            NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(messageStatusObserver, true);
            NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(systemMessageObserver, true);
            NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(messageRevokeObserver, true);
        }
        if (observer != null) {
            observers.add(observer);
        }
    }

    /**
     * 删除指定observer
     *
     * @param observer
     */
    public void unSubscribeIm(ImObserver observer) {
        Logs.d("ImLog", "unSubscribeIm " + observer.getClass().getName());
        // Needs a prior subscribeIm, because observers is null otherwise. When the last listener
        // leaves, all five SDK observers are unregistered and the list is nulled, so the next
        // subscribe registers them again.
        observers.remove(observer);
        if (observers.size() == 0) {
            NIMClient.getService(MsgServiceObserve.class).observeRecentContact(contactObserver, false);
            NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, false);
            NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(messageStatusObserver, false);
            NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(systemMessageObserver, false);
            NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(messageRevokeObserver, false);
            observers = null;
        }
    }

    /**
     * Resets the retry counter before each fresh attempt, so a new login gets the full retry
     * budget of MyHandler.
     */
    public void login(String mAccId, String mAccToken) {
        if (!isLogin()) {
            Logs.d("ImLog", "login IM");
            loginTimes = 0;
            loginBase(mAccId, mAccToken);
        } else {
            Logs.d("ImLog", "im is have login");
        }
    }

    /**
     * Only asks the SDK to log out; stored credentials and listeners stay in place.
     */
    public void logout() {
        NIMClient.getService(AuthService.class).logout();
    }

    /**
     * Retry count, reset by login, incremented by loginAgain and compared with 5 in MyHandler; it
     * is also added to the 5000 ms retry delay, giving 5000 ms for the first retry and 5004 ms for
     * the fifth.
     */
    private int loginTimes = 0;

    /**
     * BEGIN_SYNC is only logged; listeners are called only on SYNC_COMPLETED.
     */
    private Observer<LoginSyncStatus> loginSyncObserver = status -> {
            if (status == LoginSyncStatus.BEGIN_SYNC) {
                Logs.i("ImLog", "login sync data begin");
            } else if (status == LoginSyncStatus.SYNC_COMPLETED) {
                Logs.i("ImLog", "login sync data completed");
                if (observers != null && observers.size() > 0) {
                    for (ImObserver observer : observers) {
                        observer.syncMessageComplete();
                    }
                }
            }
        };

    /**
     * Unregistering before registering keeps repeated successful logins from leaving several
     * registrations of the same sync observer.
     */
    public void syncAllMessage() {
        NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(loginSyncObserver, false);
        NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(loginSyncObserver, true);
    }

    /**
     * Cancelling any queued LOGIN_AGAIN first keeps a retry from an earlier attempt from running
     * alongside this one.
     */
    private void loginBase(String accId, String accToken) {
        handler.removeMessages(MyHandler.LOGIN_AGAIN);
        // Empty credentials are reported to listeners and never retried, and the previously stored
        // credentials are left unchanged.
        if (TextUtil.isEmpty(accId) || TextUtil.isEmpty(accToken)) {
            Logs.w("ImLog", "login im fail accid or token is null");
            if (observers != null && observers.size() > 0) {
                for (ImObserver observer : observers) {
                    observer.loginFail("登录失败，用户账号或密码为空");
                }
            }
            return;
        }
        this.accId = accId;
        this.accToken = accToken;
        NIMClient.getService(AuthService.class).login(new LoginInfo(accId, accToken))
                .setCallback(new RequestCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        Logs.d("ImLog", "login im success");
                        syncAllMessage();
                    }

                    @Override
                    public void onFailed(int i) {
                        Logs.w("ImLog", "login im fail " + i);
                        // Schedules a retry; MyHandler decides whether to try again or report
                        // failure.
                        handler.sendEmptyMessageDelayed(MyHandler.LOGIN_AGAIN, loginTimes + 5000);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        Logs.w("ImLog", "login im fail " + throwable.getMessage());
                        handler.sendEmptyMessageDelayed(MyHandler.LOGIN_AGAIN, loginTimes + 5000);
                    }
                });
    }

    /**
     * Counting before the attempt is what lets MyHandler stop. login sets 0, and the failures at
     * counts 0 through 4 each trigger another try, so there are six attempts in all before
     * loginFail.
     */
    private void loginAgain(String accid, String accToken) {
        loginTimes++;
        loginBase(accid, accToken);
    }

    /**
     * Passes the SDK UserService result straight through without a null check.
     */
    public NimUserInfo getUserInfo(String accid) {
        return NIMClient.getService(UserService.class).getUserInfo(accid);
    }

    /**
     * Triggers two deliveries: first at most 50 contacts with isLocal false, then the full list
     * with isLocal true.
     */
    public void getRecentContact() {
        Logs.w("ImLog", "getRecentContact");
        getRecentContact(false);
    }

    private void getRecentContact(boolean isAll) {
        if (isAll) {
            NIMClient.getService(MsgService.class).queryRecentContacts()
                    .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                        @Override
                        public void onResult(int code, List<RecentContact> recents, Throwable e) {
                            // recents参数即为最近联系人列表（最近会话列表）
                            if (code == 200) {
                                if (observers != null && observers.size() > 0) {
                                    for (ImObserver observer : observers) {
                                        observer.onContactListGet(true, recents);
                                    }
                                }
                            }
                        }
                    });
        } else {
            NIMClient.getService(MsgService.class).queryRecentContacts(50)
                    .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                        @Override
                        public void onResult(int code, List<RecentContact> recents, Throwable e) {
                            // recents参数即为最近联系人列表（最近会话列表）
                            if (code == 200) {
                                if (observers != null && observers.size() > 0) {
                                    for (ImObserver observer : observers) {
                                        observer.onContactListGet(false, recents);
                                    }
                                }
                            }
                            // The full query runs whether or not the 50-item query returned code
                            // 200.
                            getRecentContact(true);
                        }
                    });
        }

    }


    /**
     * saveMessageToLocalEx with notify set to true and the server-corrected getTime as the
     * timestamp, so locally saved messages sort by server time rather than device time.
     */
    private void insertMsgToDb(IMMessage message) {
        //保存消息并更新会话项
        NIMClient.getService(MsgService.class)
                .saveMessageToLocalEx(message, true, getTime());
    }

    /**
     * **********************撤回消息***********************
     */
    public void sendRecallMessage(IMMessage message) {
        // Only an empty-string session id is skipped here.
        if (!"".equals(message.getSessionId())) {
            NIMClient.getService(MsgService.class).revokeMessage(message, null, null, true, "", "").setCallback(new RequestCallbackWrapper<Void>() {
                @Override
                public void onResult(int code, Void result, Throwable exception) {
                    Log.i("code", code + "");
                    if (code == 200) {
                        // On success, a local tip message replaces the original; its extension
                        // records the recall type, the original content and the original type so
                        // the tip can show what was recalled.
                        IMMessage tip = MessageBuilder.createTextMessage(message.getSessionId(), message.getSessionType(), "你撤回了一条消息");
                        Map<String, Object> map = new HashMap<>();
                        map.put("type", MessageExtType.TYPE_RECALL);
                        map.put("content", message.getContent());
                        map.put("msgType", message.getMsgType());
                        tip.setRemoteExtension(map);
                        tip.setLocalExtension(map);
                        insertMsgToDb(tip);
                        deleteMessage(message);
                    } else {
                        // A failed revoke marks the original as failed and notifies listeners with
                        // isDelete false.
                        message.setStatus(MsgStatusEnum.fail);
                        updateMsgStatus(message);
                    }
                }
            });
        }
    }

    /**
     * Saves the message as given, with the server-corrected timestamp from insertMsgToDb.
     */
    public void saveRevokeMessage(IMMessage message) {
        insertMsgToDb(message);

    }

    /**
     * **********************发送文本消息***********************
     */
    public void sendTextMessage(IMMessage message, int sendStatus) {
        // The message is saved before the sendStatus check, so it shows in the conversation even
        // when it is not sent. A sendStatus of 0 marks it failed with TYPE_ERROR_NOT_FRIEND, and
        // any other value sends it.
        insertMsgToDb(message);
        if (sendStatus != 0) {
            sendImMessage(message);
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("type", MessageExtType.TYPE_ERROR_NOT_FRIEND);
            message.setLocalExtension(map);
            message.setStatus(MsgStatusEnum.fail);
            updateMsgExt(message);
        }
    }

    /**
     * Sends the given message and reports the result by updating the same object and notifying
     * listeners.
     */
    public void sendImMessage(IMMessage message) {
        NIMClient.getService(MsgService.class).sendMessage(message, true).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                message.setStatus(MsgStatusEnum.success);
                updateMsgStatus(message);
            }

            @Override
            public void onFailed(int code) {
                // For these two codes only the local extension is replaced with
                // TYPE_ERROR_COMMUNITE_ERROR, and the status is not set to fail here.
                if (code == 7101 || code == 403) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("type", MessageExtType.TYPE_ERROR_COMMUNITE_ERROR);
                    message.setLocalExtension(map);
                    updateMsgExt(message);
                } else {
                    message.setStatus(MsgStatusEnum.fail);
                    updateMsgStatus(message);
                }
            }

            @Override
            public void onException(Throwable exception) {
                message.setStatus(MsgStatusEnum.fail);
                updateMsgStatus(message);
            }
        });
    }

    /**
     * **********************发送语音***********************
     */
    public void sendAudioMessage(IMMessage message, int sendStatus) {
        // sendStatus 0 gives TYPE_ERROR_NOT_FRIEND. A non-zero status with a missing or non-audio
        // attachment gives TYPE_ERROR_ATTACHMENT_NOT_EXIST. Both mark the message failed without
        // sending.
        insertMsgToDb(message);
        if (sendStatus != 0) {
            if (message.getAttachment() == null || !(message.getAttachment() instanceof AudioAttachment)) {
                Map<String, Object> map = new HashMap<>();
                map.put("type", MessageExtType.TYPE_ERROR_ATTACHMENT_NOT_EXIST);
                message.setLocalExtension(map);
                message.setStatus(MsgStatusEnum.fail);
                updateMsgExt(message);
            } else {
                sendImMessage(message);
            }
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("type", MessageExtType.TYPE_ERROR_NOT_FRIEND);
            message.setLocalExtension(map);
            message.setStatus(MsgStatusEnum.fail);
            updateMsgExt(message);
        }
    }

    /**
     * **********************发送语音***********************
     */
    public void resendAudioMessage(IMMessage message, int sendStatus) {
        // Same flow as sendAudioMessage; resendMessage reaches it after deleting the old local
        // copy.
        insertMsgToDb(message);
        if (sendStatus != 0) {
            if (message.getAttachment() == null || !(message.getAttachment() instanceof AudioAttachment)) {
                Map<String, Object> map = new HashMap<>();
                map.put("type", MessageExtType.TYPE_ERROR_ATTACHMENT_NOT_EXIST);
                message.setLocalExtension(map);
                message.setStatus(MsgStatusEnum.fail);
                updateMsgExt(message);
            } else {
                sendImMessage(message);
            }
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("type", MessageExtType.TYPE_ERROR_NOT_FRIEND);
            message.setLocalExtension(map);
            message.setStatus(MsgStatusEnum.fail);
            updateMsgExt(message);
        }
    }

    /**
     * **********************发送图片***********************
     */
    public void resendImageMessage(IMMessage message, int sendStatus) {
        // Image counterpart of resendAudioMessage, with the attachment required to be an
        // ImageAttachment.
        insertMsgToDb(message);
        if (sendStatus != 0) {
            if (message.getAttachment() == null || !(message.getAttachment() instanceof ImageAttachment)) {
                Map<String, Object> map = new HashMap<>();
                map.put("type", MessageExtType.TYPE_ERROR_ATTACHMENT_NOT_EXIST);
                message.setLocalExtension(map);
                message.setStatus(MsgStatusEnum.fail);
                updateMsgExt(message);
            } else {
                sendImMessage(message);
            }
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("type", MessageExtType.TYPE_ERROR_NOT_FRIEND);
            message.setLocalExtension(map);
            message.setStatus(MsgStatusEnum.fail);
            updateMsgExt(message);
        }
    }

    /**
     * **********************删除消息***********************
     */
    public void deleteMessage(IMMessage message) {
        // A null message is ignored; otherwise the local history entry is removed and listeners
        // get isDelete true.
        if (message != null) {
            NIMClient.getService(MsgService.class).deleteChattingHistory(message, false);

            if (observers != null && observers.size() > 0) {
                for (ImObserver observer : observers) {
                    observer.onMessageChange(message, true);
                }
            }
        }
    }

    private void processSendRecallResult(BaseResult<Integer> result, IMMessage message) {
        // Success needs both a successful result and data equal to 1; it then inserts the same
        // recall tip as sendRecallMessage and deletes the original.
        if (result.isSuccess() && result.getData() == 1) {
            sendedMsgMap.remove(message.getSessionId());
            IMMessage tip = MessageBuilder.createTextMessage(message.getSessionId(), message.getSessionType(), "你撤回了一条消息");
            Map<String, Object> map = new HashMap<>();
            map.put("type", MessageExtType.TYPE_RECALL);
            map.put("content", message.getContent());
            map.put("msgType", message.getMsgType());
            tip.setRemoteExtension(map);
            tip.setLocalExtension(map);
            insertMsgToDb(tip);
            deleteMessage(message);
        } else {
            message.setStatus(MsgStatusEnum.fail);
            updateMsgStatus(message);
        }
    }

    private void processSendResult(BaseResult<SendMessageResult> result, IMMessage message) {
        // send_status 1 counts as sent and uses the same msgid pairing as messageObserver: a
        // second sighting deletes the message, and a first one records it and marks it sent.
        if (result.isSuccess() && result.getData().send_status == 1) {// 发送成功
            if (sendingMsgMap.containsKey(result.getData().msgid)) {
                sendingMsgMap.remove(result.getData().msgid);
                deleteMessage(message);
            } else {
                // 添加到msgidMap中区分
                sendingMsgMap.put(result.getData().msgid, message);
                sendedMsgMap.put(message.getUuid(), result);
                message.setStatus(MsgStatusEnum.success);
                updateMsgStatus(message);
            }
        } else { // 发送失败
            // Failure always sets fail. send_status 2 adds TYPE_ERROR_NOT_FRIEND, 3 adds
            // TYPE_ERROR_COMMUNITE_ERROR, and any other status or null data updates the status
            // alone.
            message.setStatus(MsgStatusEnum.fail);

            if (result.getData() != null && result.getData().send_status == 2) {
                Map<String, Object> map = new HashMap<>();
                map.put("type", MessageExtType.TYPE_ERROR_NOT_FRIEND);
                message.setLocalExtension(map);
                updateMsgExt(message);
            } else if (result.getData() != null && result.getData().send_status == 3) {
                Map<String, Object> map = new HashMap<>();
                map.put("type", MessageExtType.TYPE_ERROR_COMMUNITE_ERROR);
                message.setLocalExtension(map);
                updateMsgExt(message);
            } else {
                updateMsgStatus(message);
            }

        }
    }

    /**
     * **********************发送图片消息***********************
     */
    public void sendImageMessageActivity(Activity activiey, String sessionId,
                                         SessionTypeEnum sessionType, String path, int sendStatus) {
        // The Activity serves as the compressor's context; the compressed file, not the original
        // path, is what gets sent.
        File myFile = new File(path);
        myFile = CompressHelper.getDefault(activiey).compressToFile(myFile);

        sendImageMessage(sessionId, sessionType, myFile.getAbsolutePath(), sendStatus);
    }

    /**
     * **********************发送图片消息***********************
     */
    public void sendImageMessage(String sessionId,
                                 SessionTypeEnum sessionType, String path, int sendStatus) {
        try {
            File file = new File(path);

            // A missing file returns without saving anything or notifying listeners; any exception
            // below is printed and swallowed.
            if (!file.exists()) {
                return;
            }

            // The file name is used as the image's display name.
            IMMessage msg = MessageBuilder.createImageMessage(sessionId, sessionType,
                    file,
                    file.getName());

            insertMsgToDb(msg);

            if (sendStatus != 0) {
                if (msg.getAttachment() == null || !(msg.getAttachment() instanceof ImageAttachment)) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("type", MessageExtType.TYPE_ERROR_ATTACHMENT_NOT_EXIST);
                    msg.setLocalExtension(map);
                    msg.setStatus(MsgStatusEnum.fail);
                    updateMsgExt(msg);
                } else {
                    sendImMessage(msg);
                }
            } else {
                Map<String, Object> map = new HashMap<>();
                map.put("type", MessageExtType.TYPE_ERROR_NOT_FRIEND);
                msg.setLocalExtension(map);
                msg.setStatus(MsgStatusEnum.fail);
                updateMsgExt(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * **********************更新消息***********************
     */
    public void updateMsgStatus(IMMessage message) {
        // Writes only the status to the SDK store, so a changed local extension is not persisted
        // by this call.
        NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
        if (observers != null && observers.size() > 0) {
            for (ImObserver observer : observers) {
                observer.onMessageChange(message, false);
            }
        }
    }

    /**
     * Writes the whole message, including the local extension, then its status. Each error path
     * builds a new extension map, so earlier extension entries are replaced.
     */
    public void updateMsgExt(IMMessage message) {
        NIMClient.getService(MsgService.class).updateIMMessage(message);
        NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
        if (observers != null && observers.size() > 0) {
            for (ImObserver observer : observers) {
                observer.onMessageChange(message, false);
            }
        }
    }

    public int getAllUnreadMessage() {
        return NIMClient.getService(MsgService.class).getTotalUnreadCount();
    }

    /**
     * Clears the unread count of one session only; getAllUnreadMessage reports the SDK total
     * across sessions.
     */
    public void clearUnreadCount(String sessionId, SessionTypeEnum sessionType) {
        NIMClient.getService(MsgService.class).clearUnreadCount(sessionId, sessionType);
    }

    /**
     * Marks this session as the one being viewed; pair it with goOutChat when leaving.
     */
    public void inToChat(String sessionId, SessionTypeEnum sessionType) {
        NIMClient.getService(MsgService.class).setChattingAccount(sessionId, sessionType);
    }

    public void goOutChat(String sessionId, SessionTypeEnum sessionType) {
        // Ignores both arguments and always resets the viewed session to none.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    public void getContact(String sessionId, SessionTypeEnum sessionType) {
        // A null result sends nothing; otherwise each listener gets its own one-element list
        // marked non-local.
        RecentContact contact = NIMClient.getService(MsgService.class).queryRecentContact(sessionId, sessionType);
        if (contact != null && observers != null && observers.size() > 0) {
            for (ImObserver observer : observers) {
                List<RecentContact> recentContacts = new ArrayList<>();
                recentContacts.add(contact);
                observer.onContactListGet(false, recentContacts);
            }
        }
    }

    public void deleteContact(RecentContact recent) {
        NIMClient.getService(MsgService.class).deleteRecentContact(recent);
    }

    private void updateRecentContact(IMMessage message) {
        NIMClient.getService(MsgService.class).updateRecentByMessage(message, true);
    }

    /**
     * ****************** 下载 ********************
     */

    public void downloadMessageAttachment(final IMMessage message, final DownloadCallback callback) {
        if (message == null) {
            return;
        }
        // 附件已下载到本地
        if (message.getAttachStatus() == AttachStatusEnum.transferred && !TextUtils.isEmpty(((FileAttachment) message.getAttachment()).getPath())) {
            if (callback != null) {
                callback.onMessageAttachmentDown(true, message);
            }
        } else {
            // The future is stored only after its callback is set, and each outcome removes it by
            // uuid before reporting success or failure.
            AbortableFuture future = NIMClient.getService(MsgService.class).downloadAttachment(message, false);
            future.setCallback(new RequestCallback() {
                @Override
                public void onSuccess(Object o) {
                    futureMap.remove(message.getUuid());
                    if (callback != null) {
                        callback.onMessageAttachmentDown(true, message);
                    }
                }

                @Override
                public void onFailed(int code) {
                    futureMap.remove(message.getUuid());
                    if (callback != null) {
                        callback.onMessageAttachmentDown(false, message);
                    }
                }

                @Override
                public void onException(Throwable throwable) {
                    futureMap.remove(message.getUuid());
                    if (callback != null) {
                        callback.onMessageAttachmentDown(false, message);
                    }
                }
            });
            futureMap.put(message.getUuid(), future);
        }
    }

    public void cancelDownloadAttachment(final IMMessage message) {
        if (message == null) {
            return;
        }
        // Aborts the stored future; the map entry is removed by the download callbacks.
        if (futureMap.get(message.getUuid()) != null) {
            futureMap.get(message.getUuid()).abort();
        }
    }

    // 取消下载
    public void cancelAllDownload() {
        // Aborts every pending download in the map.
        if (futureMap.size() > 0) {
            for (AbortableFuture item : futureMap.values()) {
                item.abort();
            }
        }
    }

    public void clearMessage(String sessionId, SessionTypeEnum sessionType) {
        // Clears the local history of one session through the SDK.
        NIMClient.getService(MsgService.class).clearChattingHistory(sessionId, sessionType, true);
    }

    public void getHistoryMessage(IMMessage message) {
        //获取指定会话的上一页消息
        Logs.d("ImLog", "getHistoryMessage session id:" + message.getSessionId() + " last time:" + TimeUtil.format(message.getTime(), "yyyy_MM_dd HH_mm_ss"));
        // Loads up to 30 messages older than the given anchor message. They reach listeners
        // through onMessageReceive like live messages, and a null list is dropped whatever the
        // result code.
        NIMClient.getService(MsgService.class)
                .queryMessageListEx(message, QueryDirectionEnum.QUERY_OLD, 30, false)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> messages, Throwable e) {
                        if (messages == null) {
                            return;
                        }
                        Logs.d("ImLog", "getHistoryMessage list size:" + messages.size());
                        if (observers != null && observers.size() > 0) {
                            for (ImObserver observer : observers) {
                                observer.onMessageReceive(messages);
                            }
                        }
                    }
                });
    }

    public void refreshTime() {
        // lastRefreshTime is set only on success, so after a failure the next call asks again
        // without waiting 30 seconds.
        if (System.currentTimeMillis() - lastRefreshTime > 30000) {
            NIMClient.getService(MiscService.class).getServerTime().setCallback(new RequestCallback<Long>() {
                @Override
                public void onSuccess(Long aLong) {
                    lastRefreshTime = System.currentTimeMillis();
                    // Server times of 10000 or below are ignored. For example, a server time of
                    // 1000005000 with a local time of 1000000000 gives a timeGap of 5000.
                    if (aLong > 10000) {
                        timeGap = aLong - System.currentTimeMillis();
                    }
                }

                @Override
                public void onFailed(int i) {

                }

                @Override
                public void onException(Throwable throwable) {

                }
            });
        }
    }

    public long getTime() {
        // Device time shifted by the last measured offset; until a fetch succeeds this equals
        // device time.
        return System.currentTimeMillis() + timeGap;
    }

    public void resendMessage(@Nullable IMMessage msg, int sendStatus) {
        // The old copy is deleted first, so listeners get a deletion callback before the
        // type-specific path saves and resends the same object. Types other than audio and image,
        // including custom, go through sendTextMessage.
        if (msg != null) {
            deleteMessage(msg);
            if (msg.getMsgType() == MsgTypeEnum.audio) {
                resendAudioMessage(msg, sendStatus);
            } else if (msg.getMsgType() == MsgTypeEnum.image) {
                resendImageMessage(msg, sendStatus);
            } else {
                sendTextMessage(msg, sendStatus);
            }
        }
    }

    public interface DownloadCallback {
        /**
         * suc is true for an already-downloaded attachment or a successful download, and false for
         * a failed or failing download.
         */
        void onMessageAttachmentDown(boolean suc, IMMessage message);
    }

    /**
     * Images and audio get fixed labels, and custom messages with a CustomAttachment show its data
     * content. Everything else, including custom messages with other attachments, falls back to
     * the contact's content.
     */
    public static String getContactShowContent(RecentContact contact) {
        if (contact.getMsgType() == MsgTypeEnum.image) return "[图片消息]";
        if (contact.getMsgType() == MsgTypeEnum.audio) return "[语音消息]";
        if (contact.getMsgType() == MsgTypeEnum.custom) {
            MsgAttachment msgAttachment = contact.getAttachment();
            if (msgAttachment instanceof CustomAttachment) {
                Log.d("FeelikeDebug", msgAttachment.toJson(false));
                return ((CustomAttachment) msgAttachment).getData().content;
            }
        }
        return contact.getContent();
    }

    /**
     * Any CustomAttachment counts as a system message; a null contact or attachment gives false.
     */
    public static boolean isSystemMsg(RecentContact contact) {
        if (contact == null || contact.getAttachment() == null) return false;
        return contact.getAttachment() instanceof CustomAttachment;
    }

    public static boolean isSystemMsg(IMMessage message) {
        if (message == null || message.getAttachment() == null) return false;
        return message.getAttachment() instanceof CustomAttachment;
    }

    /**
     * Official messages are the system messages whose attachment data has msg_type 1.
     */
    public static boolean isOfficialMsg(RecentContact contact) {
        if (contact != null && contact.getAttachment() != null) {
            if (contact.getAttachment() instanceof CustomAttachment) {
                return ((CustomAttachment) contact.getAttachment()).getData().msg_type == 1;
            } else
                return false;
        } else {
            return false;
        }
    }

    /**
     * Static with a weak reference, so queued retry messages do not keep the manager reachable
     * through the handler.
     */
    private static class MyHandler extends Handler {
        private static final int LOGIN_AGAIN = 777;
        private WeakReference<ImMessageManager> reference;

        private MyHandler(ImMessageManager manager) {
            reference = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            // If the manager has been collected, the message is dropped.
            if (reference.get() != null) {
                ImMessageManager manager = reference.get();
                switch (msg.what) {
                    case LOGIN_AGAIN:
                        // Below 5 the stored credentials are tried again; at 5 listeners get the
                        // connection-failure message and retries stop until login is called again.
                        if (manager.loginTimes < 5) {
                            manager.loginAgain(manager.accId, manager.accToken);
                        } else {
                            if (manager.observers != null && manager.observers.size() > 0) {
                                for (ImObserver observer : manager.observers) {
                                    observer.loginFail("消息服务连接失败");
                                }
                            }
                        }
                        break;
                }
            }
        }
    }
}
