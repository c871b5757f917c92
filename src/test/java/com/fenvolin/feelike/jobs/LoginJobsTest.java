/*
 * Robolectric tests of phone login with an SMS code and of resuming a stored session, driven
 * through AppDriver and its API server. phoneLogin walks LoginActivity to LoginAndInfoActivity,
 * asks for a code, reads it back from the server's store and types either it or a different code
 * before pressing next. The tests then check which screen starts and what UserInfoManager reports.
 * The session tests sign in through the driver, start StartActivity and follow the intents it
 * fires.
 */
package com.fenvolin.feelike.jobs;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenvolin.feelike.AppDriver;
import com.fenvolin.feelike.R;
import com.fenvolin.feelike.activity.MainActivity;
import com.fenvolin.feelike.activity.StartActivity;
import com.fenvolin.feelike.auth.CompleteUserInfoFragment;
import com.fenvolin.feelike.auth.LoginActivity;
import com.fenvolin.feelike.auth.LoginAndInfoActivity;
import com.fenvolin.feelike.been.UserInfoManager;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.StatusCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apiserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J03 phone login with an SMS code, J08 staying signed in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // No one is signed in here; each test creates its own user or session.
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** LoginActivity → phone login screen with the code typed in; answers the screen after "next". */
    private Activity phoneLogin(String phone, boolean rightCode) throws Exception {
        Activity login = app.start(LoginActivity.class, null);
        app.click(login, R.id.btnLoginPhone);
        Intent next = app.nextStarted(1000);
        // The phone-login button must open LoginAndInfoActivity, which is then followed into a
        // running screen.
        assertEquals(LoginAndInfoActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = app.follow(next);
        ((EditText) screen.findViewById(R.id.edtPhone)).setText(phone);
        app.click(screen, R.id.tvGetCode);
        // The server creates the code after tvGetCode is clicked, so the store is polled for up to
        // 5000 ms before reading it.
        assertTrue(app.waitFor(5000, () -> app.server.store.lastCode(phone) != null));
        String code = app.server.store.lastCode(phone);
        ((EditText) screen.findViewById(R.id.edtCode)).setText(rightCode ? code : code.equals("9999") ? "1111" : "9999");
        app.click(screen, R.id.btnNext);
        return screen;
    }

    @Test
    public void knownUserLogsInByPhoneAndReachesMain() throws Exception {
        // The user exists before login, so a correct code must lead straight to MainActivity with
        // this user's id and accid stored.
        Store.User user = app.user("13800000001");
        phoneLogin("13800000001", true);
        Intent main = app.nextStarted(5000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(UserInfoManager.getInstance().isLogin());
        assertEquals(user._id, UserInfoManager.getInstance().getUserInfo().get_id());
        assertEquals(user.accid, UserInfoManager.getInstance().getAccId());
    }

    @Test
    public void newUserGoesOnToProfileCompletion() throws Exception {
        // Another user exists, but the phone used is unknown, so login must create a new account
        // and show CompleteUserInfoFragment.
        app.user("13800000001");
        FragmentActivity screen = (FragmentActivity) phoneLogin("13900000002", true);
        assertTrue(app.waitFor(5000, () -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof CompleteUserInfoFragment && f.isVisible()) {
                    return true;
                }
            }
            return false;
        }));
        assertNotNull(app.server.store.userByPhone("13900000002"));
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        app.user("13800000001");
        phoneLogin("13800000001", false);
        // A refused code starts no screen within 1500 ms and leaves no one logged in.
        assertNull(app.nextStarted(1500));
        assertFalse(UserInfoManager.getInstance().isLogin());
    }

    @Test
    public void phoneLoginWaitsForTheAgreement() throws Exception {
        app.user("13800000001");
        // With the agreement unset, the phone-login button only shows a dialog and starts nothing.
        UserInfoManager.getInstance().setAgree(false);
        Activity login = app.start(LoginActivity.class, null);
        app.click(login, R.id.btnLoginPhone);
        assertNull(app.nextStarted(300));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Confirming the dialog records the agreement; the same button then opens
        // LoginAndInfoActivity.
        app.press(R.id.btnConfirm);
        assertTrue(UserInfoManager.getInstance().getIsAgreee());
        app.click(login, R.id.btnLoginPhone);
        assertEquals(LoginAndInfoActivity.class.getName(), app.nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void storedLoginRefreshesTokenAndLogsIntoIm() throws Exception {
        Store.User user = app.signIn("13800000001");
        // The token is kept so the test can check that starting the app replaced it and that the
        // server no longer knows the old one.
        String oldToken = UserInfoManager.getInstance().getToken();
        app.start(StartActivity.class, null);
        Intent main = app.nextStarted(6000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNotEquals(oldToken, UserInfoManager.getInstance().getToken());
        assertNull(app.server.store.userByToken(oldToken));

        // Following the intent starts MainActivity, after which the IM SDK must reach LOGINED with
        // the user's accid within 5000 ms.
        app.follow(main);
        assertTrue(app.waitFor(5000, () -> NimServer.getStatus() == StatusCode.LOGINED));
        assertEquals(user.accid, NimServer.getAccount());
    }

    @Test
    public void rejectedTokenLeadsBackToLogin() throws Exception {
        app.signIn("13800000001");
        // The server forgets the stored token before the app starts.
        app.server.store.logout(UserInfoManager.getInstance().getToken());
        app.start(StartActivity.class, null);
        Intent next = app.nextStarted(6000);
        // Screens may start on the way, so each is followed until LoginActivity appears; a null
        // after the wait fails assertNotNull.
        while (next != null && !next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            app.follow(next);
            next = app.nextStarted(5000);
        }
        assertNotNull(next);
    }
}
