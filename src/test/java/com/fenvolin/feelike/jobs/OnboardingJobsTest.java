/*
 * Drives the onboarding flows end to end through an AppDriver that starts activities, clicks
 * views, stands in for outside answers and exposes a local API server whose Store the tests seed
 * and read. Each test builds a fresh driver in setUp. tearDown clears the system property the
 * one-tap login reads before stopping the driver, so a number set by one test does not reach the
 * next. The helpers wechatLogin, bindScreen and updatePrompt each walk the shared start of a flow
 * and return the screen or dialog ready for a test's own checks. Assertions compare views, started
 * intents, UserInfoManager's session and the Store's records.
 */
package com.fenvolin.feelike.jobs;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvolin.feelike.AppDriver;
import com.fenvolin.feelike.R;
import com.fenvolin.feelike.activity.MainActivity;
import com.fenvolin.feelike.auth.LoginActivity;
import com.fenvolin.feelike.auth.LoginAndInfoActivity;
import com.fenvolin.feelike.base.FeeLikeApp;
import com.fenvolin.feelike.been.UserInfoManager;
import com.fenvolin.feelike.setting.BindPhoneActivity;
import com.fenvolin.feelike.widget.dialog.CycleWheelView;
import com.mob.secverify.SecVerify;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import apiserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J04 one-tap login, J05 WeChat login, J06 basic profile, J07 binding a phone after WeChat login, J09 update prompt. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobsTest {

    /**
     * Rebuilt for every test in setUp, so no screen, queued intent or Store record carries over
     * between tests.
     */
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        // Cleared before stop so the property is gone even when a test fails between setting and
        // clearing it.
        System.clearProperty(SecVerify.PROPERTY);
        app.stop();
    }

    /**
     * Casts without checking: a missing id gives a NullPointerException and a view that is not a
     * TextView gives a ClassCastException, either of which fails the test.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void oneTapLoginWithThisPhonesNumber() throws Exception {
        Store.User user = app.user("13800000001");
        // Resets the first-login flag before the login screen starts, so each login test begins
        // from the same state.
        UserInfoManager.getInstance().cleanFirstLogin();
        // Setting the SecVerify property before LoginActivity starts is what makes the screen see
        // this number as the phone's own.
        System.setProperty(SecVerify.PROPERTY, "13800000001");
        Activity login = app.start(LoginActivity.class, null);
        // The row is VISIBLE only because the property was set. The next test starts the screen
        // without it and expects GONE.
        assertEquals(View.VISIBLE, login.findViewById(R.id.llLoginAgain).getVisibility());
        app.click(login, R.id.btnLoginThisPhone);
        // Waits up to 5000 ms for the next activity the app starts.
        Intent main = app.nextStarted(5000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The session must belong to the seeded account, not to a newly created one.
        assertEquals(user._id, UserInfoManager.getInstance().getUserInfo().get_id());
    }

    @Test
    public void oneTapLoginNeedsTheNumberAndTheDigest() throws Exception {
        Store.User user = app.user("13800000001");
        UserInfoManager.getInstance().cleanFirstLogin();
        Activity login = app.start(LoginActivity.class, null);
        assertEquals(View.GONE, login.findViewById(R.id.llLoginAgain).getVisibility());
        app.close(login);
        // The number is offered, and gone (the SIM taken out) by the time the user taps it.
        System.setProperty(SecVerify.PROPERTY, "13800000001");
        // The property is set before start so the row is offered, then cleared before the click so
        // the number lookup at tap time finds nothing.
        Activity again = app.start(LoginActivity.class, null);
        System.clearProperty(SecVerify.PROPERTY);
        app.click(again, R.id.btnLoginThisPhone);
        assertTrue(app.toast("获取本机号码失败"));
        // After the failure toast, the app falls back to the profile/login screen within 1000 ms.
        assertEquals(LoginAndInfoActivity.class.getName(), app.nextStarted(1000).getComponent().getClassName());

        // NO_WRAP keeps Base64 from appending a line break, so the token is exactly the encoded
        // number. The call goes straight to the server with a digest the app never produced, and
        // any non-zero status counts as refused.
        String token = android.util.Base64.encodeToString("13800000001".getBytes(), android.util.Base64.NO_WRAP);
        assertNotEquals(0, app.api(user, "POST", "/api/v1/user/local/phone/login",
                "token", token, "opToken", "op", "operator", "CMCC", "md5", "0123456789abcdef0123456789abcdef").get("status").getAsInt());
    }

    /** LoginActivity ▸ WeChat: no WeChat app here, so the app's own message shows; then WeChat answers with the code. */
    private void wechatLogin(String code) throws Exception {
        app.user("13800000001");
        Activity login = app.start(LoginActivity.class, null);
        app.click(login, R.id.btnLoginWechat);
        // No WeChat app is installed under Robolectric, so the click ends in this toast. The flow
        // still goes on because the driver delivers the reply next.
        assertTrue(app.toast("登录失败,无法打开微信"));
        // Hands the given code to the app as WeChat's reply. The server then treats it as the
        // account's openid, as the Store lookups by openid below show.
        app.wechatAnswers(code);
    }

    @Test
    public void wechatLoginOfANewAccountAsksForAPhone() throws Exception {
        // No Store user has the openid "wx-new", so the login creates one and must ask for a
        // phone.
        wechatLogin("wx-new");
        Intent bind = app.nextStarted(5000);
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        // The extra set to true marks the bind screen as part of WeChat login. AccountSafe's
        // change-phone flow in SettingsJobsTest expects it false.
        assertTrue(bind.getBooleanExtra("wxLogin", false));
        assertEquals(app.server.store.userByOpenid("wx-new")._id, UserInfoManager.getInstance().getUserInfo().get_id());
    }

    /** The WeChat account's phone binding screen with the phone typed in and the code asked for. */
    private Activity bindScreen(String phone) throws Exception {
        wechatLogin("wx-bind");
        // follow turns the started intent into a running activity so its views can be used.
        Activity bind = app.follow(app.nextStarted(5000));
        ((EditText) bind.findViewById(R.id.edtPhone)).setText(phone);
        app.click(bind, R.id.tvGetCode);
        // Waits until the Store has issued a code for this phone, which proves the code request
        // reached the server before the test reads the code.
        assertTrue(app.waitFor(5000, () -> app.server.store.lastCode(phone) != null));
        return bind;
    }

    @Test
    public void wechatAccountBindsAPhoneThenGoesToTheProfileStep() throws Exception {
        Activity bind = bindScreen("13900000002");
        ((EditText) bind.findViewById(R.id.edtCode)).setText(app.server.store.lastCode("13900000002"));
        app.click(bind, R.id.btnNext);
        Intent next = app.nextStarted(5000);
        assertEquals(LoginAndInfoActivity.class.getName(), next.getComponent().getClassName());
        // Type 1 is the same extra newUserCompletesGenderRegionAndBirthday uses to open the
        // profile step directly.
        assertEquals(1, next.getIntExtra("type", 0));
        assertEquals("13900000002", UserInfoManager.getInstance().getMyInfo().getPhone());
        // The WeChat identity from bindScreen now sits on the account found by the phone.
        assertEquals("wx-bind", app.server.store.userByPhone("13900000002").wx_openid);
    }

    @Test
    public void bindingRefusesABadNumberAndAWrongCode() throws Exception {
        Activity bind = bindScreen("13900000002");
        ((EditText) bind.findViewById(R.id.edtPhone)).setText("1390000");
        app.click(bind, R.id.btnNext);
        assertTrue(app.toast("请输入正确的手机号码"));

        ((EditText) bind.findViewById(R.id.edtPhone)).setText("13900000002");
        String code = app.server.store.lastCode("13900000002");
        ((EditText) bind.findViewById(R.id.edtCode)).setText(code.equals("9999") ? "1111" : "9999");
        app.click(bind, R.id.btnNext);
        // Nothing starts within 1500 ms, and no account holds the phone, so the wrong code bound
        // nothing.
        assertNull(app.nextStarted(1500));
        assertNull(app.server.store.userByPhone("13900000002"));
    }

    @Test
    public void newUserCompletesGenderRegionAndBirthday() throws Exception {
        // Keeps the Store record so the checks after submit read the server's copy of the fields
        // directly.
        Store.User user = app.server.store.newUser("13800000003");
        app.signIn("13800000003");
        // Initialises the third-party SDKs before the screen starts, the same order updatePrompt
        // and SettingsJobsTest use.
        FeeLikeApp.getInstance().initThirdSDK();
        Activity screen = app.start(LoginAndInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginAndInfoActivity.class).putExtra("type", 1));
        app.click(screen, R.id.tvGenderFemale);

        app.click(screen, R.id.tvCity);
        // The city picker is a PopupWindow, so it is found through the Robolectric application
        // shadow and not through the activity's views.
        PopupWindow cities = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        CycleWheelView city = cities.getContentView().findViewById(R.id.cwv_city);
        // The wheel fills its labels asynchronously. The test waits for a non-empty label and
        // records it, because the selected city is not fixed in advance.
        assertTrue(app.waitFor(5000, () -> !city.getSelectLabel().isEmpty()));
        String cityName = city.getSelectLabel();
        cities.getContentView().findViewById(R.id.tv_confirm).performClick();

        app.click(screen, R.id.tvBirthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so (2000, 0, 1) is 1 January 2000. The screen shows it as
        // "2000-01-01".
        date.updateDate(2000, 0, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the pending main-looper work so the date callback updates the text before it is
        // read.
        app.idle();
        assertEquals("2000-01-01", text(screen, R.id.tvBirthday));

        app.click(screen, R.id.btnSubmit);
        Intent main = app.nextStarted(5000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, user.basic_info_status);
        // Tapping the female option is stored as sex 2.
        assertEquals(2, user.sex);
        assertEquals(cityName, user.city);
        // Age is derived as the current calendar year minus 2000. A run in a year 24 after 2000
        // expects 24.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 2000, user.age);
    }

    /** MainActivity as it opens with the server offering version 1.1.0; answers the update prompt. */
    private Dialog updatePrompt(String minVersion) throws Exception {
        app.signIn("13800000001");
        FeeLikeApp.getInstance().initThirdSDK();
        // The server offers 1.1.0. The minVersion argument decides whether the prompt is optional
        // ("1.0") or forced ("1.1"), as the two tests below show.
        app.server.store.appVersion = "1.1.0";
        app.server.store.appMinVersion = minVersion;
        app.start(MainActivity.class, null);
        // Polls up to 5000 ms for a showing dialog whose title view holds the update title. Other
        // dialogs the main screen may open are skipped.
        assertTrue(app.waitFor(5000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tvTitle) != null
                    && "发现新版本".equals(((TextView) d.findViewById(R.id.tvTitle)).getText().toString());
        }));
        return ShadowDialog.getLatestDialog();
    }

    private static void pressBack(Dialog dialog) {
        // Both key down and key up are sent, because a Dialog acts on the back key when it is
        // released after a tracked press.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void optionalUpdateCanBeDeclined() throws Exception {
        Dialog prompt = updatePrompt("1.0");
        // The optional prompt shows its cancel button, and the back key dismisses the prompt.
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.btnCancel2).getVisibility());
        pressBack(prompt);
        assertFalse(prompt.isShowing());
    }

    @Test
    public void forcedUpdateKeepsTheBackKeyAndOpensTheStore() throws Exception {
        Dialog prompt = updatePrompt("1.1");
        // With the cancel button GONE and the prompt still showing after back, the user cannot
        // leave a forced update.
        assertEquals(View.GONE, prompt.findViewById(R.id.btnCancel2).getVisibility());
        pressBack(prompt);
        assertTrue(prompt.isShowing());
        // A zero wait drains intents already queued at startup, so the next intent read is the one
        // the confirm button starts.
        while (app.nextStarted(0) != null) {
            // activities the main screen started before the prompt
        }
        prompt.findViewById(R.id.btnConfirm2).performClick();
        Intent store = app.nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is an ACTION_VIEW intent to the market URI for the app's own package.
        assertEquals("market://details?id=com.fenvolin.feelike", store.getDataString());
    }
}
