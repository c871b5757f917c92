/*
 * Checks UserInfoManager's persisted login data and flags against a bare Application, so the app's
 * own startup code does not run. Before each test the singleton's cached fields are reset, so it
 * reads only this test's fresh preferences.
 */
package com.fenvolin.feelike.been;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenvolin.feelike.AppDriver;
import com.mimeren.basemodule.BaseSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserInfoManagerTest {

    private final UserInfoManager manager = UserInfoManager.getInstance();

    @Before
    public void setUp() {
        BaseSdk.init0(RuntimeEnvironment.getApplication());
        AppDriver.forgetUser();
    }

    @Test
    public void savedTokenMeansLoggedInAndLogoutKeepsApiUrlAndFirstLoginFlag() {
        assertFalse(manager.isLogin());
        manager.saveToken("token-1");
        manager.saveImInfo("acc-1", "acc-token-1");
        manager.setAPIUrl("http://127.0.0.1:9000/");
        manager.cleanFirstLogin();
        assertTrue(manager.isLogin());
        assertEquals("acc-1", manager.getAccId());

        // Logout must clear the token and the IM account, after which getAccId gives an empty
        // string. It must keep the server URL and the already cleared first-login flag.
        manager.logout();

        assertFalse(manager.isLogin());
        assertEquals("", manager.getAccId());
        assertEquals("http://127.0.0.1:9000/", manager.getAPIUrl());
        assertFalse(manager.isFirstLogin());
    }

    @Test
    public void firstLaunchFlagsStartTrueUntilCleared() {
        assertTrue(manager.isFirst());
        assertTrue(manager.isFirstPricy());
        // The two first-launch flags are stored separately: clearing one leaves the other true.
        manager.cleanFirst();
        assertFalse(manager.isFirst());
        assertTrue(manager.isFirstPricy());
        manager.cleanFirstPricy();
        assertFalse(manager.isFirstPricy());
    }
}
