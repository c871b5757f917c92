/*
 * Drives the start-up screens under Robolectric through AppDriver: each test starts an activity,
 * takes the next intent it starts and compares that intent's component class name with the
 * expected screen. A new AppDriver is built before each test and stopped after it. Flags read from
 * UserInfoManager are checked right after the step that sets them. The first test goes from the
 * splash to the welcome pager and taps start on its last page. The second saves a signed-in user
 * with an empty phone and expects phone binding. The third taps agree on the agreement screen.
 */
package com.fenvolin.feelike.jobs;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.fenvolin.feelike.AppDriver;
import com.fenvolin.feelike.R;
import com.fenvolin.feelike.activity.StartActivity;
import com.fenvolin.feelike.activity.WelcomeActivity;
import com.fenvolin.feelike.auth.LoginActivity;
import com.fenvolin.feelike.auth.PricyActivity;
import com.fenvolin.feelike.been.UserInfoManager;
import com.fenvolin.feelike.setting.BindPhoneActivity;
import com.fenvolin.feelike.user.bean.UserInfoResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J01 first launch through the welcome pages, J02 accepting the agreement. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void firstLaunchShowsWelcomeThenPrivacyAgreement() throws Exception {
        app.start(StartActivity.class, null);
        Intent welcome = app.nextStarted(5000);
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // By the time the splash has handed over to the welcome screen, it has already cleared the
        // first-launch flag.
        assertFalse(UserInfoManager.getInstance().isFirst());

        Activity pages = app.follow(welcome);
        ViewPager pager = pages.findViewById(R.id.viewpager);
        // The pager has three pages, so index 2 below is the last one, where the start button is
        // tapped.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        app.idle();
        app.click(pages, R.id.btnStart);
        assertEquals(PricyActivity.class.getName(), app.nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void storedLoginWithoutAPhoneLeavesTheSplashForPhoneBinding() throws Exception {
        app.signIn("13800000001");
        // The signed-in user's info is saved again with an empty phone, which is the case where
        // the splash must send the user to phone binding.
        UserInfoResult wechatOnly = new UserInfoResult();
        wechatOnly.setInfo(UserInfoManager.getInstance().getUserInfo());
        wechatOnly.getInfo().setPhone("");
        UserInfoManager.getInstance().saveUserInfo(wechatOnly);
        Activity start = app.start(StartActivity.class, null);
        Intent next = app.nextStarted(6000);
        assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself, so it does not stay on the back stack behind phone binding.
        assertTrue(start.isFinishing());
    }

    @Test
    public void agreeingOpensLoginAndIsRemembered() throws Exception {
        Activity pricy = app.start(PricyActivity.class, null);
        app.click(pricy, R.id.btnOk);
        assertEquals(LoginActivity.class.getName(), app.nextStarted(1000).getComponent().getClassName());
        // Agreeing clears the first-agreement flag, which records the acceptance.
        assertFalse(UserInfoManager.getInstance().isFirstPricy());
    }
}
