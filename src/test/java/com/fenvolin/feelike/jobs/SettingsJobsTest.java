/*
 * Drives the settings and account screens end to end through an AppDriver with a local API server
 * and Store. setUp signs in one account, keeps its Store record in me and initialises the
 * third-party SDKs, so every test starts logged in. tearDown clears the API-address override
 * property before stopping the driver. The small helpers read text, lay out a RecyclerView to
 * reach a row, and turn the next started intent into a class name. Tests check the screens,
 * started intents and services, UserInfoManager, the IM connection status and the Store's records.
 */
package com.fenvolin.feelike.jobs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.feelike.AppDriver;
import com.fenvolin.feelike.R;
import com.fenvolin.feelike.activity.MainActivity;
import com.fenvolin.feelike.activity.UrlActivity;
import com.fenvolin.feelike.auth.LoginActivity;
import com.fenvolin.feelike.base.BadgeIntentService;
import com.fenvolin.feelike.base.FeeLikeApp;
import com.fenvolin.feelike.been.UserInfoManager;
import com.fenvolin.feelike.message.ImMessageManager;
import com.fenvolin.feelike.net.UrlConstant;
import com.fenvolin.feelike.setting.AboutActivity;
import com.fenvolin.feelike.setting.AccountDestroyActivity;
import com.fenvolin.feelike.setting.AccountSafeActivity;
import com.fenvolin.feelike.setting.ApiUrlSwitch;
import com.fenvolin.feelike.setting.BindPhoneActivity;
import com.fenvolin.feelike.setting.BlackListActivity;
import com.fenvolin.feelike.setting.FeeBackActivity;
import com.fenvolin.feelike.setting.PrivacyActivity;
import com.fenvolin.feelike.setting.SettingActivity;
import com.fenvolin.feelike.activity.UserHomeActivity;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import apiserver.Store;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J46-J57 settings and account, J61 the launcher badge. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private AppDriver app;
    /**
     * Asserts read this record's fields after the app acts, so they rely on the Store changing
     * this same object. The feedback test's assertEquals(me, note.user) compares against it too.
     */
    private Store.User me;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // Signs in before any screen starts, so every screen here opens with a session and token.
        me = app.signIn("13800000001");
        FeeLikeApp.getInstance().initThirdSDK();
    }

    @After
    public void tearDown() {
        // Only fiveTapsOnTheAboutLogoSwitchTheApiAddress sets this property. Clearing it here
        // keeps the next test on the default address.
        System.clearProperty(UrlConstant.PROP_TEST_URL);
        app.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A detached RecyclerView has no view holders until it is measured and laid out. The fixed
     * 1080x4000 exact size makes it bind the rows that fit. A position outside that area yields a
     * null holder and a NullPointerException.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns null instead of throwing when no intent arrives within ms, so tests can compare
     * class names directly.
     */
    private String next(long ms) {
        Intent intent = app.nextStarted(ms);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() throws Exception {
        // Read before logout so the test can afterwards check that the server no longer knows this
        // token.
        String token = UserInfoManager.getInstance().getToken();
        // Logs in to IM and waits for LOGINED first, so the later check that the status is no
        // longer LOGINED shows the logout ended it.
        ImMessageManager.getInstance().login(me.accid, UserInfoManager.getInstance().getAccToken());
        assertTrue(app.waitFor(5000, () -> NimServer.getStatus() == StatusCode.LOGINED));
        Activity setting = app.start(SettingActivity.class, null);
        app.click(setting, R.id.btnLogout);
        assertEquals(LoginActivity.class.getName(), next(5000));
        assertFalse(UserInfoManager.getInstance().isLogin());
        assertNull(app.server.store.userByToken(token));
        assertNotEquals(StatusCode.LOGINED, NimServer.getStatus());
    }

    @Test
    public void bindWechatFromAccountSafety() throws Exception {
        Activity safe = app.start(AccountSafeActivity.class, null);
        // The account starts with no WeChat binding, so the row shows the unbound label.
        assertEquals("未绑定", text(safe, R.id.tvWechat));
        app.click(safe, R.id.llWechat);
        assertTrue(app.toast("登录失败,无法打开微信"));
        app.wechatAnswers("wx-me");
        assertTrue(app.waitFor(5000, () -> "已绑定".equals(text(safe, R.id.tvWechat))));
        // The code from wechatAnswers is stored as the account's openid.
        assertEquals("wx-me", me.wx_openid);
    }

    @Test
    public void changeTheBoundPhone() throws Exception {
        Activity safe = app.start(AccountSafeActivity.class, null);
        app.click(safe, R.id.llPhone);
        // The confirm button comes from a dialog defined in basemodule's resources, not from the
        // app's own R.
        app.press(com.mimeren.basemodule.R.id.btnConfirm);
        Intent intent = app.nextStarted(1000);
        // False here separates the change-phone flow from the bind step of WeChat login.
        assertFalse(intent.getBooleanExtra("wxLogin", false));
        Activity bind = app.follow(intent);
        assertEquals("更换绑定手机号", text(bind, R.id.tvBarTitle));
        ((EditText) bind.findViewById(R.id.edtPhone)).setText("13900000009");
        app.click(bind, R.id.tvGetCode);
        assertTrue(app.waitFor(5000, () -> app.server.store.lastCode("13900000009") != null));
        ((EditText) bind.findViewById(R.id.edtCode)).setText(app.server.store.lastCode("13900000009"));
        app.click(bind, R.id.btnNext);
        assertTrue(app.waitFor(5000, () -> "13900000009".equals(UserInfoManager.getInstance().getMyInfo().getPhone())));
        // After the binding succeeds, the screen finishes itself.
        assertTrue(bind.isFinishing());
        assertEquals("13900000009", me.phone);
    }

    @Test
    public void deletedAccountIsClosedAndItsOldTokenRefused() throws Exception {
        // Taken before deletion, so the token can be tried against the server once the account is
        // gone.
        String token = UserInfoManager.getInstance().getToken();
        Activity destroy = app.start(AccountDestroyActivity.class, null);
        app.click(destroy, R.id.btnDestory);
        app.press(R.id.btnConfirm);
        assertEquals(LoginActivity.class.getName(), next(5000));
        assertFalse(UserInfoManager.getInstance().isLogin());
        assertNull(app.server.store.userByPhone("13800000001"));
        // A bare OkHttpClient sends the old token straight to the user info endpoint, outside the
        // app's own network code, and a 401 shows the server now refuses it.
        Request info = new Request.Builder().url(app.server.url() + "api/v1/user/info").header("Authorization", "Bearer " + token).build();
        try (Response response = new OkHttpClient().newCall(info).execute()) {
            assertEquals(401, response.code());
        }
    }

    @Test
    public void privacyTogglesHideTheCoverAndStopPersonalisedAdvice() throws Exception {
        Activity privacy = app.start(PrivacyActivity.class, null);
        // Flipping the recommend switch asks for confirmation. Only after confirm do both the
        // local info and the Store record show recommend_open 1.
        app.click(privacy, R.id.tool_switch);
        app.press(R.id.btnConfirm);
        assertTrue(app.waitFor(5000, () -> UserInfoManager.getInstance().getMyInfo().getRecommend_open() == 1));
        assertEquals(1, me.recommend_open);

        // The second switch's dialog is answered with cancel, and the test then expects the
        // preference under "key_advice" to read "0".
        app.click(privacy, R.id.tool_switch_self_advice);
        app.press(R.id.btnCancel);
        assertEquals("0", privacy.getSharedPreferences("key_advice", Context.MODE_PRIVATE).getString("key_advice", ""));
    }

    @Test
    public void blockListShowsBlockedUsersAndOpensTheirProfile() throws Exception {
        Store.User other = app.user("13800000002");
        // Marks the other user with friend_status 5 through the API. A status of 0 means success,
        // and this is what puts them on the block list.
        assertEquals(0, app.api(me, "POST", "/api/v1/user/friend/process/" + other._id, "friend_status", "5").get("status").getAsInt());
        Activity privacy = app.start(PrivacyActivity.class, null);
        app.click(privacy, R.id.llBlackList);
        Activity blocked = app.follow(app.nextStarted(1000));
        assertEquals(BlackListActivity.class, blocked.getClass());
        RecyclerView list = blocked.findViewById(R.id.recyclerView);
        // The list loads asynchronously, so the test waits until it has exactly one row.
        assertTrue(app.waitFor(5000, () -> list.getAdapter().getItemCount() == 1));
        View first = row(list, 0);
        assertEquals(other.nick_name, ((TextView) first.findViewById(R.id.tvUserName)).getText().toString());
        first.performClick();
        assertEquals(UserHomeActivity.class.getName(), next(1000));
    }

    @Test
    public void feedbackWithScreenshots() throws Exception {
        // Writes two 40x30 PNGs into the public pictures directory so the photo picker has real
        // images to offer.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        for (String name : new String[]{"a.png", "b.png"}) {
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, name));
        }
        Activity setting = app.start(SettingActivity.class, null);
        app.click(setting, R.id.llFeeback);
        Activity feedback = app.follow(app.nextStarted(1000));
        ((EditText) feedback.findViewById(R.id.edtReason)).setText("消息提醒不响");
        ((EditText) feedback.findViewById(R.id.edtPhone)).setText("wx: me");
        RecyclerView photos = feedback.findViewById(R.id.recyclerViewPhoto);
        // The first photo row's rlPhoto view opens the picker. app.pick then chooses two images.
        row(photos, 0).findViewById(R.id.rlPhoto).performClick();
        app.pick(1, 2);
        // Picking two images leaves three items in the adapter.
        assertEquals(3, photos.getAdapter().getItemCount());

        app.click(feedback, R.id.btnSubmit);
        assertTrue(app.waitFor(8000, feedback::isFinishing));
        Store.Note note = app.server.store.feedbacks.get(0);
        assertEquals(me, note.user);
        assertEquals("消息提醒不响", note.fields.get("content"));
        assertEquals("wx: me", note.fields.get("contact"));
        // Uploaded picture addresses are joined with "|". With two screenshots the field splits
        // into two parts, for example "a|b".
        assertEquals(2, note.fields.get("url").toString().split("\\|").length);
    }

    @Test
    public void reportAUserWithAReason() throws Exception {
        Store.User other = app.user("13800000002");
        // Type 1 with a userId opens the screen as a report about that user, not as feedback.
        Activity report = app.start(FeeBackActivity.class, new Intent(RuntimeEnvironment.getApplication(), FeeBackActivity.class)
                .putExtra("type", 1).putExtra("userId", other._id));
        RecyclerView reasons = report.findViewById(R.id.recyclerView);
        // The reason list is filled asynchronously, and the adapter can still be null while the
        // screen starts up.
        assertTrue(app.waitFor(5000, () -> reasons.getAdapter() != null && reasons.getAdapter().getItemCount() > 0));
        // Tapping the first row selects it as the report reason.
        row(reasons, 0).performClick();
        ((EditText) report.findViewById(R.id.edtReason)).setText("资料是假的");
        app.click(report, R.id.btnSubmit);
        assertTrue(app.waitFor(5000, report::isFinishing));
        Store.Note note = app.server.store.reports.get(0);
        assertEquals(other, note.about);
        assertEquals("资料是假的", note.fields.get("explain"));
        assertTrue(note.fields.get("reason") != null);
    }

    @Test
    public void feedbackNeedsTextAndAReportNeedsAReason() throws Exception {
        Activity feedback = app.start(FeeBackActivity.class, null);
        EditText description = feedback.findViewById(R.id.edtReason);
        // The submit button follows the text: disabled while empty, enabled once text is typed,
        // and disabled again when the text is cleared.
        assertFalse(feedback.findViewById(R.id.btnSubmit).isEnabled());
        description.setText("闪退");
        assertTrue(feedback.findViewById(R.id.btnSubmit).isEnabled());
        description.setText("");
        assertFalse(feedback.findViewById(R.id.btnSubmit).isEnabled());
        // Sends a raw JSON body whose content is only a space. The server must refuse it with a
        // non-zero status.
        assertNotEquals(0, app.api(me, "POST", "/api/v1/app/version/feedback", "{\"content\":\" \"}").get("status").getAsInt());

        Activity report = app.start(FeeBackActivity.class, new Intent(RuntimeEnvironment.getApplication(), FeeBackActivity.class)
                .putExtra("type", 1).putExtra("userId", app.user("13800000002")._id));
        RecyclerView reasons = report.findViewById(R.id.recyclerView);
        assertTrue(app.waitFor(5000, () -> reasons.getAdapter() != null && reasons.getAdapter().getItemCount() > 0));
        ((EditText) report.findViewById(R.id.edtReason)).setText("资料是假的");
        app.click(report, R.id.btnSubmit);
        // Text without a selected reason is refused in the app. Neither Store list gets an entry.
        assertTrue(app.toast("请选择举报原因"));
        assertTrue(app.server.store.feedbacks.isEmpty());
        assertTrue(app.server.store.reports.isEmpty());
    }

    @Test
    public void aboutShowsTheVersionChecksForUpdatesAndClearsTheCache() throws Exception {
        Activity about = app.start(AboutActivity.class, null);
        // Shows the app's own version, 1.0.0.
        assertEquals("当前版本: 1.0.0", text(about, R.id.tvVersion));
        app.click(about, R.id.llVersion);
        // The Store offers nothing newer by default, so the check ends in the up-to-date toast.
        assertTrue(app.toast("已是最新版本"));
        app.click(about, R.id.llCache);
        // After the cache is cleared, the size row reads 0KB.
        assertEquals("0KB", text(about, R.id.tvCache));
    }

    @Test
    public void notificationSettingsOpenTheAppInfoPage() throws Exception {
        Activity setting = app.start(SettingActivity.class, null);
        app.click(setting, R.id.llNotification);
        Intent intent = app.nextStarted(1000);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // Opens the system app-details page for the app's own package, where notifications are
        // managed.
        assertEquals("package:com.fenvolin.feelike", intent.getDataString());
    }

    @Test
    public void fiveTapsOnTheAboutLogoSwitchTheApiAddress() throws Exception {
        // Set before the About screen starts, so the switch screen has a test address to choose.
        System.setProperty(UrlConstant.PROP_TEST_URL, "http://127.0.0.1:18081/");
        Activity about = app.start(AboutActivity.class, null);
        for (int i = 0; i < 5; i++) {
            app.click(about, R.id.iv_logo);
        }
        Activity change = app.follow(app.nextStarted(1000));
        assertEquals(ApiUrlSwitch.class, change.getClass());
        // The switch button stays disabled until the test option is picked.
        assertFalse(change.findViewById(R.id.btnSwitch).isEnabled());
        app.click(change, R.id.rb_test);
        app.click(change, R.id.btnSwitch);
        assertEquals(LoginActivity.class.getName(), next(1000));
        // After the switch, getApiUrl returns the property's address, isProd reports false and the
        // session is cleared.
        assertEquals("http://127.0.0.1:18081/", UrlConstant.getApiUrl());
        assertFalse(UrlConstant.isProd());
        assertFalse(UserInfoManager.getInstance().isLogin());
    }

    @Test
    public void agreementOpensInTheWebPageScreen() throws Exception {
        Activity about = app.start(AboutActivity.class, null);
        app.click(about, R.id.llUserAgreement);
        Activity page = app.follow(app.nextStarted(1000));
        assertEquals(UrlActivity.class, page.getClass());
        assertEquals("用户协议", text(page, R.id.tvBarTitle));
        WebView web = page.findViewById(R.id.webViewContent);
        // The Robolectric WebView shadow records the last URL loaded, which shows the exact
        // agreement page requested.
        assertEquals("http://www.agreements.example/user_agreement.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void anIncomingMessageSetsTheLauncherBadge() throws Exception {
        // Sets the reported manufacturer before the app starts. The badge check below expects
        // BadgeIntentService to be started under it.
        ShadowBuild.setManufacturer("Xiaomi");
        Store.User other = app.user("13800000002");
        // Registers the sender with IM so it has an accid that can deliver a message.
        app.server.store.registerIm(other);
        app.start(MainActivity.class, null);
        assertTrue(app.waitFor(5000, () -> NimServer.getStatus() == StatusCode.LOGINED));
        // Delivers a P2P text to me's accid as if it came from the other user.
        NimServer.deliver(other.accid, MessageBuilder.createTextMessage(me.accid, SessionTypeEnum.P2P, "在吗"));
        // Runs the pending main-looper work so the message handler starts the badge service before
        // the queue is read.
        app.idle();
        Intent badge = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BadgeIntentService.class.getName(), badge.getComponent().getClassName());
        // One unread message gives a badge count of 1.
        assertEquals(1, badge.getIntExtra("badgeCount", 0));
    }
}
