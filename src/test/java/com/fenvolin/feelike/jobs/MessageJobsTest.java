/*
 * Robolectric tests of the chat features: the conversation list, text with emoji and drafts,
 * voice, photos, message menus, older-message paging and system-message links. setUp clears static
 * state in the chat singletons by reflection, gives the friend an IM account, signs me in, grants
 * audio and storage permissions and waits until ImMessageManager reports logged in. Incoming
 * messages are injected with NimServer.deliver; my side is read from the chat adapter's backing
 * list, and the friend's side from friendSees, which logs the IM SDK in as the friend. Timed
 * behaviour such as recording, refreshing and delayed posts is driven by advancing the main
 * looper.
 */
package com.fenvolin.feelike.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.feelike.AppDriver;
import com.fenvolin.feelike.R;
import com.fenvolin.feelike.activity.MainActivity;
import com.fenvolin.feelike.activity.UserHomeActivity;
import com.fenvolin.feelike.auth.LoginActivity;
import com.fenvolin.feelike.base.FeeLikeApp;
import com.fenvolin.feelike.been.UserInfoManager;
import com.fenvolin.feelike.manager.NormalDataManager;
import com.fenvolin.feelike.message.ChatActivity;
import com.fenvolin.feelike.message.CustomAttachData;
import com.fenvolin.feelike.message.CustomAttachment;
import com.fenvolin.feelike.message.ImMessageManager;
import com.fenvolin.feelike.message.MessageFragment;
import com.fenvolin.feelike.message.SystemMsgLinkSpan;
import com.fenvolin.feelike.user.activity.IdCardVerifyActivity;
import com.fenvolin.feelike.user.activity.MyFriendListActivity;
import com.mimeren.basemodule.utils.ToastUtils;
import com.netease.nim.uikit.business.session.audio.MessageAudioControl;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import apiserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J25 conversation list, J26 text and emoji with a draft, J27 voice, J28 photos, J29 handling messages, J30 system
 * message links. The friend's side is read from the IM stand-in by logging in as them at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /**
     * Per-test driver holding the API server and the record of started intents.
     */
    private AppDriver app;
    /**
     * The signed-in account whose chat screens are under test.
     */
    private Store.User me;
    /**
     * The other side of every chat; its accid is the session id that openChat uses.
     */
    private Store.User friend;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // Static state is cleared before any user is created, so nothing from an earlier test in
        // the same process reaches this one.
        resetChatSingletons();
        friend = app.user("13800000002");
        friend.nick_name = "小林";
        // The friend gets an IM account in the store before any message is delivered from it.
        app.server.store.registerIm(friend);
        me = app.signIn("13800000001");
        FeeLikeApp.getInstance().initThirdSDK();
        // Granted up front so the voice and photo tests can record and read pictures without a
        // permission prompt.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The IM manager logs in with the token that signIn stored; tests begin only once it
        // reports a login, after at most 3000 ms.
        ImMessageManager.getInstance().login(me.accid, UserInfoManager.getInstance().getAccToken());
        assertTrue(app.waitFor(3000, () -> ImMessageManager.getInstance().isLogin()));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Screens of earlier tests stay subscribed to the IM manager, cached chat peers keep their old relation, a toast stays up. */
    private static void resetChatSingletons() throws ReflectiveOperationException {
        Field observers = ImMessageManager.class.getDeclaredField("observers");
        observers.setAccessible(true);
        // observers belongs to the manager instance and is set to null on it.
        observers.set(ImMessageManager.getInstance(), null);
        Field manager = ImMessageManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        // manager is static, so it is set with a null target; the same holds for ToastUtils' flag
        // below.
        manager.set(null, null);
        Field peers = NormalDataManager.class.getDeclaredField("userRelationMap");
        peers.setAccessible(true);
        peers.set(NormalDataManager.getInstance(), null);
        Field showing = ToastUtils.class.getDeclaredField("mIsShowSerialDialog");
        showing.setAccessible(true);
        showing.set(null, false);
        // Empties the set that toast() polls, so a text seen in an earlier test cannot satisfy
        // this one.
        toastTexts().clear();
    }

    private void makeFriends() {
        // Writes status 4 straight into the store, without going through an application.
        app.server.store.newFriend(me, friend, 4);
    }

    private IMMessage deliver(String from, IMMessage message, long time) {
        // The time is set before delivery, so the order of messages and the pages of history
        // follow these values.
        message.setTime(time);
        assertEquals(NimServer.CODE_OK, NimServer.deliver(from, message));
        // Idling the looper lets the app's message observers run before the caller looks at any
        // screen.
        app.idle();
        return message;
    }

    private IMMessage fromFriend(String text) {
        return deliver(friend.accid, MessageBuilder.createTextMessage(me.accid, SessionTypeEnum.P2P, text),
                System.currentTimeMillis());
    }

    /** The chat as the user home's "聊天" opens it, once the friend's relation has loaded. */
    private ActivityController<ChatActivity> openChat() {
        // Built as the user home starts a chat: the friend's accid as session id and a P2P session
        // type.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.EXTRA_SESSION_ID, friend.accid)
                .putExtra(ChatActivity.EXTRA_SESSION_TYPE, SessionTypeEnum.P2P);
        // setup() takes the activity through create, start and resume; the friend's relation is
        // then awaited for up to 3000 ms.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        assertTrue(app.waitFor(3000, () -> NormalDataManager.getInstance().getChatUserInfo(friend.accid) != null));
        return controller;
    }

    private ChatActivity chat() {
        // The controller is dropped, so callers of chat() cannot pause or destroy this activity;
        // textWithEmojiReachesTheFriendAndTheDraftIsKept keeps it through openChat instead.
        return openChat().get();
    }

    /** Main ▸ message tab; answers the conversation list once it holds count rows. */
    private RecyclerView conversations(int count) {
        FragmentActivity main = app.start(MainActivity.class, null);
        ((ViewGroup) main.findViewById(R.id.tabWidget)).getChildAt(1).performClick();
        app.idle();
        RecyclerView list = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) {
                list = f.requireView().findViewById(R.id.rvMessageList);
            }
        }
        // An effectively final copy, because the polling lambda cannot capture the reassigned
        // list.
        RecyclerView found = list;
        assertTrue(app.waitFor(3000, () -> found.getAdapter().getItemCount() == count));
        return found;
    }

    /** The messages the chat's list holds, oldest first. */
    @SuppressWarnings("unchecked")
    private static List<IMMessage> shown(Activity chat) {
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        try {
            // datas is a private field of the adapter's base class; the copy keeps later changes
            // to the adapter out of the returned list.
            Field datas = BaseMultiItemFetchLoadAdapter.class.getDeclaredField("datas");
            datas.setAccessible(true);
            return new ArrayList<>((List<IMMessage>) datas.get(list.getAdapter()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static View row(RecyclerView list, int position) {
        // A 6000-pixel height lets more rows get view holders than a screen-sized list would, such
        // as the three system-message rows read by position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View chatRow(Activity chat, int position) {
        return row(chat.findViewById(R.id.recyclerView), position);
    }

    private void type(Activity chat, String text) {
        EditText input = chat.findViewById(R.id.edtInput);
        // Focus, text, then the cursor at the end, as typing would leave the input.
        input.requestFocus();
        input.setText(text);
        input.setSelection(text.length());
    }

    private void later(long ms) {
        // Advances the main looper's clock, running everything posted within ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Long-presses the view and answers the items of the menu it pops up. */
    private List<String> menu(View view) {
        view.performLongClick();
        app.idle();
        // The newest popup window is the menu just opened; its TextView children, in order, are
        // the items.
        PopupWindow popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        List<String> items = new ArrayList<>();
        ViewGroup content = (ViewGroup) popup.getContentView();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof TextView) {
                items.add(((TextView) content.getChildAt(i)).getText().toString());
            }
        }
        return items;
    }

    /** Picks the item of the latest menu, then confirms the dialog if one asks. */
    private void choose(String item) {
        ViewGroup content = (ViewGroup) shadowOf((Application) RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        // Every TextView whose text equals item is clicked; no match clicks nothing.
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TextView && item.equals(((TextView) child).getText().toString())) {
                child.performClick();
            }
        }
        app.idle();
    }

    /**
     * Whether ToastUtils was given the text to show. Its set holds the texts queued or shown: the host never takes a
     * toast away, and its plain toasts have no view here, so only the first toast would reach the screen.
     */
    private boolean toast(String text) {
        // Polls the reflected set for up to 3000 ms.
        return app.waitFor(3000, () -> toastTexts().contains(text));
    }

    @SuppressWarnings("unchecked")
    private static java.util.Set<String> toastTexts() {
        try {
            // mToastSet is static, so it is read with a null target.
            Field texts = ToastUtils.class.getDeclaredField("mToastSet");
            texts.setAccessible(true);
            return (java.util.Set<String>) texts.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private boolean sent(Activity chat, MsgTypeEnum type) {
        return app.waitFor(3000, () -> {
            List<IMMessage> messages = shown(chat);
            // The newest message must be of the given type and have reached success; a message
            // still sending or failed keeps the poll going until 3000 ms pass.
            return !messages.isEmpty() && messages.get(messages.size() - 1).getMsgType() == type
                    && messages.get(messages.size() - 1).getStatus() == MsgStatusEnum.success;
        });
    }

    /** The friend's device: the IM stand-in logged in as them, their conversation with me. */
    private RecentContact friendSees() {
        // Registers and logs in the friend with a fixed token, then returns the friend's
        // conversation with me, which can be null, as recalledTextLeavesATipThatReEditsIt expects.
        NimServer.registerAccount(friend.accid, "friend-token");
        NimServer.login(new LoginInfo(friend.accid, "friend-token"), null);
        app.idle();
        return NimServer.recentContact(me.accid);
    }

    /** Taps the voice button; answers the record panel once it is laid out. */
    private View voicePanel(Activity chat) {
        app.click(chat, R.id.ivVoice);
        View panel = chat.findViewById(R.id.llAudio);
        assertTrue(app.waitFor(3000, () -> {
            // Each poll advances the clock 20 ms so the panel can be shown and laid out.
            later(20);
            return panel.isShown() && panel.getWidth() > 0;
        }));
        return panel;
    }

    /** Presses the record button until recording starts, then moves the finger on it or, slid, off the top. */
    private void hold(Activity chat, View panel, boolean slid) {
        // Presses at the panel's centre in its own coordinates, then waits for layoutPlayAudio,
        // which shows while recording, before moving.
        touch(panel, MotionEvent.ACTION_DOWN, panel.getWidth() / 2f, panel.getHeight() / 2f);
        assertTrue(app.waitFor(3000, () -> chat.findViewById(R.id.layoutPlayAudio).isShown()));
        touch(panel, MotionEvent.ACTION_MOVE, slid);
    }

    private void release(View panel, boolean slid) {
        touch(panel, MotionEvent.ACTION_UP, slid);
    }

    /** A move or up at the record button's centre, or at the top of the screen; in screen coordinates. */
    private void touch(View panel, int action, boolean slid) {
        int[] at = new int[2];
        panel.getLocationOnScreen(at);
        // Screen coordinates: with the panel at screen y 1700 and 200 high, the unslid y is 1800
        // and the slid y is 10.
        touch(panel, action, at[0] + panel.getWidth() / 2f, slid ? 10 : at[1] + panel.getHeight() / 2f);
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A meta state of 0; the event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        app.idle();
    }

    // ---------------------------------------------------------------- J25

    @Test
    public void conversationListShowsUnreadCountsOpensDeletesAndLinksSettings() throws Exception {
        makeFriends();
        fromFriend("在吗");
        fromFriend("晚上见");
        // Notifications are switched off before the list opens; the test later taps
        // llMyMessageOpenIf and expects the notification-settings action.
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        RecyclerView list = conversations(1);
        // The name fills in later than the row, so each poll advances the clock 500 ms until the
        // friend's nick name appears.
        assertTrue(app.waitFor(3000, () -> {
            later(500);
            return "小林".equals(((TextView) row(list, 0).findViewById(R.id.tvName)).getText().toString());
        }));
        View first = row(list, 0);
        assertEquals("晚上见", ((TextView) first.findViewById(R.id.tvContent)).getText().toString());
        // The two messages delivered above are counted as unread.
        assertEquals("2", ((TextView) first.findViewById(R.id.nsvUnread)).getText().toString());

        first.performClick();
        Intent open = app.nextStarted(1000);
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(friend.accid, open.getStringExtra(ChatActivity.EXTRA_SESSION_ID));

        // A conversation's long-press menu offers one item; choosing it must remove both the row
        // and the IM SDK's recent contact.
        assertEquals(List.of("删除"), menu(first));
        choose("删除");
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(NimServer.recentContacts(10).isEmpty());

        list.getRootView().findViewById(R.id.llMyMessageOpenIf).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, app.nextStarted(1000).getAction());
    }

    @Test
    public void kickedOutByAnotherDeviceGoesBackToLogin() throws Exception {
        // A main screen with an empty list is opened first, so there is a screen to react to the
        // kick.
        conversations(0);
        NimServer.kickOut(me.accid);
        assertTrue(toast("已在其它端登录"));
        Intent next = app.nextStarted(1000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(UserInfoManager.getInstance().isLogin());
    }

    @Test
    public void reopenedMainScreenAloneAnswersMessagesAndKickOut() throws Exception {
        makeFriends();
        // The first main screen is closed and a second one opened, so the remaining screen alone
        // must take both the new message and the kick-out.
        app.close((Activity) conversations(0).getContext());
        RecyclerView list = conversations(0);
        fromFriend("在吗");
        assertTrue(app.waitFor(3000, () -> list.getAdapter().getItemCount() == 1));
        NimServer.kickOut(me.accid);
        assertTrue(toast("已在其它端登录"));
        assertEquals(LoginActivity.class.getName(), app.nextStarted(1000).getComponent().getClassName());
    }

    // ---------------------------------------------------------------- J26

    @Test
    public void textWithEmojiReachesTheFriendAndTheDraftIsKept() throws Exception {
        makeFriends();
        ActivityController<ChatActivity> controller = openChat();
        // The controller is kept so the test can destroy this activity and open a fresh one for
        // the draft check.
        ChatActivity chat = controller.get();
        fromFriend("在吗");
        assertTrue(app.waitFor(3000, () -> shown(chat).size() == 1));
        type(chat, "你好");
        app.click(chat, R.id.ivFace);
        ViewGroup picker = chat.findViewById(R.id.emoticonPickerView);
        ArrayList<View> smile = new ArrayList<>();
        // Emoji buttons are found by their content description, not their visible text.
        picker.findViewsWithText(smile, "[微笑]", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        smile.get(0).performClick();
        assertEquals("你好[微笑]", ((EditText) chat.findViewById(R.id.edtInput)).getText().toString());
        app.click(chat, R.id.btnSend);
        assertTrue(sent(chat, MsgTypeEnum.text));
        // A successful send empties the input.
        assertEquals("", ((EditText) chat.findViewById(R.id.edtInput)).getText().toString());

        type(chat, "明天再说");
        // After the first chat is destroyed, a new chat for the same friend must show the unsent
        // text again.
        controller.pause().stop().destroy();
        assertEquals("明天再说", ((EditText) chat().findViewById(R.id.edtInput)).getText().toString());

        RecentContact theirs = friendSees();
        assertEquals("你好[微笑]", theirs.getContent());
        // The friend's side sees the text, one unread message and the text type.
        assertEquals(1, theirs.getUnreadCount());
        assertEquals(MsgTypeEnum.text, theirs.getMsgType());
    }

    @Test
    public void blankTextIsRefused() throws Exception {
        makeFriends();
        ChatActivity chat = chat();
        type(chat, "   ");
        // Whitespace alone does not show the send button; the more button stays visible instead.
        assertEquals(View.GONE, chat.findViewById(R.id.btnSend).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ivMore).getVisibility());
    }

    @Test
    public void failedSendCanBeResentOnceFriends() throws Exception {
        // Not friends yet, so the send must fail and the row must show the error icon and message,
        // with no read marker.
        ChatActivity chat = chat();
        type(chat, "交个朋友");
        app.click(chat, R.id.btnSend);
        assertTrue(app.waitFor(3000, () -> shown(chat).size() == 1 && shown(chat).get(0).getStatus() == MsgStatusEnum.fail));
        View failed = chatRow(chat, 0);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.ivError).getVisibility());
        assertTrue(((TextView) failed.findViewById(R.id.tvErrorMsg)).getText().toString().startsWith("您与TA还不是好友关系"));
        ArrayList<View> read = new ArrayList<>();
        failed.findViewsWithText(read, "已读", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(read.isEmpty());

        makeFriends();
        // A custom notification from the system account refreshes the cached relation; the test
        // waits until the friend id is non-zero.
        NimServer.sendCustomNotification("feelike_system", me.accid, "AddFriend");
        assertTrue(app.waitFor(3000, () -> NormalDataManager.getInstance().getChatUserInfo(friend.accid).getFriend_id() != 0));
        // Tapping the error icon resends the same message, which the friend then sees.
        chatRow(chat, 0).findViewById(R.id.ivError).performClick();
        assertTrue(sent(chat, MsgTypeEnum.text));
        assertEquals("交个朋友", friendSees().getContent());
    }

    // ---------------------------------------------------------------- J27

    @Test
    public void heldVoiceIsRecordedSentAndPlays() throws Exception {
        makeFriends();
        ChatActivity chat = chat();
        // A received voice bubble on screen: it carries the record panel's id too.
        deliver(friend.accid, MessageBuilder.createAudioMessage(me.accid, SessionTypeEnum.P2P, File.createTempFile("voice", ".aac"), 1000),
                System.currentTimeMillis());
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        // One child means the received voice bubble has been laid out before the record panel is
        // opened.
        assertTrue(app.waitFor(3000, () -> {
            later(20);
            return messages.getChildCount() == 1;
        }));
        View panel = voicePanel(chat);
        // Two recordings of 3 and 2 seconds, each adding exactly one message to the chat.
        for (int seconds : new int[]{3, 2}) {
            int count = shown(chat).size();
            hold(chat, panel, false);
            later(seconds * 1000);
            release(panel, false);
            assertTrue(sent(chat, MsgTypeEnum.audio));
            assertEquals(count + 1, shown(chat).size());
        }

        // Index 2 is the 2-second recording: index 0 is the received voice and index 1 the
        // 3-second one.
        IMMessage voice = shown(chat).get(2);
        AudioAttachment clip = (AudioAttachment) voice.getAttachment();
        // Tells the shadow media player the clip lasts 2000 ms so playback can start for this
        // path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        chatRow(chat, 2).findViewById(R.id.llAudio).performClick();
        assertTrue(MessageAudioControl.getInstance(chat).getPlayingAudio().isTheSame(voice));

        friendSees();
        List<Long> seconds = new ArrayList<>();
        // Reads up to 10 of the friend's messages with me, newest direction, and keeps only those
        // sent by me, so the received clip is left out; durations in ms divided by 1000 give [3,
        // 2].
        for (IMMessage m : NimServer.query(MessageBuilder.createEmptyMessage(me.accid, SessionTypeEnum.P2P, 0),
                QueryDirectionEnum.QUERY_NEW, 10, true)) {
            if (me.accid.equals(m.getFromAccount())) {
                seconds.add(((AudioAttachment) m.getAttachment()).getDuration() / 1000);
            }
        }
        assertEquals(List.of(3L, 2L), seconds);
    }

    @Test
    public void voiceSlidOffOrPastSixtySecondsIsNotSent() throws Exception {
        makeFriends();
        ChatActivity chat = chat();
        View panel = voicePanel(chat);
        // Sliding off the top before release cancels the first recording.
        hold(chat, panel, true);
        later(2000);
        release(panel, true);

        hold(chat, panel, false);
        // Holding for 61 seconds passes the 60-second limit, which shows the toast; after release
        // neither the chat nor the recent contacts hold a message.
        later(61000);
        assertTrue(toast("录音时间不能超过60秒"));
        release(panel, false);
        later(100);
        assertTrue(shown(chat).isEmpty());
        assertTrue(NimServer.recentContacts(10).isEmpty());
    }

    // ---------------------------------------------------------------- J28

    @Test
    public void albumPhotoIsCompressedAndSent() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A 2000×1500 PNG in the public pictures folder for the picker to offer.
        ImageIO.write(new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "big.png"));
        makeFriends();
        ChatActivity chat = chat();
        app.click(chat, R.id.ivMore);
        app.click(chat, R.id.iconSelectPhoto);
        // app.pick(1) chooses the picture from the picker the photo icon opened.
        app.pick(1);
        assertTrue(sent(chat, MsgTypeEnum.image));

        ImageAttachment photo = (ImageAttachment) friendSees().getAttachment();
        // The friend receives 960×720, the same 4:3 ratio: 2000 × 0.48 = 960 and 1500 × 0.48 =
        // 720.
        assertEquals(960, photo.getWidth());
        assertEquals(720, photo.getHeight());
    }

    // ---------------------------------------------------------------- J29

    @Test
    public void recalledTextLeavesATipThatReEditsIt() throws Exception {
        makeFriends();
        ChatActivity chat = chat();
        type(chat, "说错了");
        app.click(chat, R.id.btnSend);
        assertTrue(sent(chat, MsgTypeEnum.text));

        // Long-pressing my own text offers recall as a third item; recalling asks for
        // confirmation.
        assertEquals(List.of("删除", "复制", "撤回"), menu(chatRow(chat, 0).findViewById(R.id.tvContent)));
        choose("撤回");
        app.press(R.id.btnConfirm);
        // The sent message is replaced by a single tip message.
        assertTrue(app.waitFor(3000, () -> shown(chat).size() == 1 && "你撤回了一条消息".equals(shown(chat).get(0).getContent())));
        View tip = chatRow(chat, 0);
        assertEquals(View.VISIBLE, tip.findViewById(R.id.lv_recall).getVisibility());
        // The tip's re-edit link puts the recalled text back into the input.
        tip.findViewById(R.id.tvReCallEdit).performClick();
        assertEquals("说错了", ((EditText) chat.findViewById(R.id.edtInput)).getText().toString());

        // My conversation with the friend shows the tip, while friendSees returns null for the
        // friend.
        assertEquals("你撤回了一条消息", NimServer.recentContact(friend.accid).getContent());
        assertNull(friendSees());
    }

    @Test
    public void receivedTextCanBeCopiedAndDeletedButNotRecalled() throws Exception {
        makeFriends();
        fromFriend("你好呀");
        ChatActivity chat = chat();
        assertTrue(app.waitFor(3000, () -> shown(chat).size() == 1));
        View text = chatRow(chat, 0).findViewById(R.id.tvContent);
        // A received text offers no recall item.
        assertEquals(List.of("删除", "复制"), menu(text));
        choose("复制");
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the exact text on the clipboard as the first clip item.
        assertEquals("你好呀", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        menu(text);
        choose("删除");
        // Deleting asks for confirmation and removes both the row and the recent contact.
        app.press(R.id.btnConfirm);
        assertTrue(shown(chat).isEmpty());
        assertTrue(NimServer.recentContacts(10).isEmpty());
    }

    @Test
    public void pullingDownLoadsOlderMessages() throws Exception {
        makeFriends();
        // 35 messages one second apart, starting 100 seconds ago.
        long start = System.currentTimeMillis() - 100_000;
        for (int i = 0; i < 35; i++) {
            deliver(friend.accid, MessageBuilder.createTextMessage(me.accid, SessionTypeEnum.P2P, "第" + i + "条"), start + i * 1000);
        }
        ChatActivity chat = chat();
        // The first page holds the newest 30, numbers 5 to 34, so the oldest one shown is number
        // 5.
        assertTrue(app.waitFor(3000, () -> shown(chat).size() == 30));
        assertEquals("第5条", shown(chat).get(0).getContent());
        ((SmartRefreshLayout) chat.findViewById(R.id.refreshLayout)).autoRefresh();
        assertTrue(app.waitFor(5000, () -> {
            later(300);
            return shown(chat).size() == 35;
        }));
        assertEquals("第0条", shown(chat).get(0).getContent());
    }

    // ---------------------------------------------------------------- J30

    private void systemMessage(int type, Integer target, long time) {
        CustomAttachData data = new CustomAttachData();
        data.msg_detail_type = type;
        data.content = "通知" + type;
        data.target_link_txt = "去看看";
        // tartget_id takes the target user's id, or stays null for the first two messages.
        data.tartget_id = target;
        CustomAttachment attachment = new CustomAttachment();
        attachment.setData(data);
        // Sent from the system account, so all three land in one conversation.
        deliver("feelike_system", MessageBuilder.createCustomMessage(me.accid, SessionTypeEnum.P2P, data.content, attachment), time);
    }

    @Test
    public void systemMessageLinksOpenTheirScreens() throws Exception {
        long now = System.currentTimeMillis();
        // Times rise in this order, so the rows show types 101, 22 and 23 in the order of the
        // screens array below.
        systemMessage(101, null, now - 3000);
        systemMessage(22, null, now - 2000);
        systemMessage(23, friend._id, now - 1000);
        RecyclerView list = conversations(1);
        row(list, 0).performClick();
        Activity chat = app.follow(app.nextStarted(1000));
        // The system conversation hides the bottom input area.
        assertEquals(View.GONE, chat.findViewById(R.id.layout_bottom).getVisibility());
        assertTrue(app.waitFor(3000, () -> shown(chat).size() == 3));

        Class<?>[] screens = {IdCardVerifyActivity.class, MyFriendListActivity.class, UserHomeActivity.class};
        for (int i = 0; i < 3; i++) {
            TextView content = chatRow(chat, i).findViewById(R.id.tvContent);
            SystemMsgLinkSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), SystemMsgLinkSpan.class);
            // The first link span of each row is clicked directly, and the screen it starts is
            // compared with the one expected at that position.
            links[0].onClick(content);
            Intent next = app.nextStarted(1000);
            assertNotNull(next);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }
}
