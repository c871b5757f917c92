package com.fenvolin.feelike;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.fenvolin.feelike.activity.StartActivity;
import com.fenvolin.feelike.activity.WelcomeActivity;
import com.fenvolin.feelike.auth.LoginActivity;
import com.fenvolin.feelike.auth.LoginAndInfoActivity;
import com.fenvolin.feelike.auth.PricyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, its host here (README: "Start the app"): boots FeeLikeApp and StartActivity
 * with the API server stand-in running, follows each activity the app starts, taking a screen's forward action
 * when it waits for one, prints each activity reached and saves a screenshot of it under target/screens.
 * The run ends on a screen that waits for a person (with -Dfeelike.phone, a new user's profile step: its last screenshot).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    /** With -Dfeelike.phone=<number>, the start goes on through the phone login, the code read from the server's outbox. */
    private static final String PHONE = System.getProperty("feelike.phone");

    @Test
    public void start() throws Exception {
        AppDriver app = new AppDriver();
        System.out.println("API server stand-in: " + app.server.url());
        Activity activity = app.start(StartActivity.class, null);
        for (int step = 1; activity != null; step++) {
            System.out.println("Reached " + activity.getClass().getName() + " (screenshot " + app.screenshot(activity, step) + ")");
            Intent next = app.nextStarted(4000);
            if (next == null) {
                forward(app, activity);
                next = app.nextStarted(4000);
                if (next == null) {
                    System.out.println("Stays on " + activity.getClass().getName() + " (screenshot " + app.screenshot(activity, ++step) + ")");
                }
            }
            activity = next == null ? null : app.follow(next);
        }
        app.stop();
    }

    /** The action a screen waits for before it moves on. */
    private static void forward(AppDriver app, Activity activity) {
        if (activity instanceof WelcomeActivity) {
            ViewPager pager = activity.findViewById(R.id.viewpager);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            app.idle();
            app.click(activity, R.id.btnStart);
        } else if (activity instanceof PricyActivity) {
            app.click(activity, R.id.btnOk);
        } else if (PHONE != null && activity instanceof LoginActivity) {
            app.click(activity, R.id.iv_check);
            app.click(activity, R.id.btnLoginPhone);
        } else if (PHONE != null && activity instanceof LoginAndInfoActivity && activity.findViewById(R.id.edtPhone) != null) {
            ((EditText) activity.findViewById(R.id.edtPhone)).setText(PHONE);
            app.click(activity, R.id.tvGetCode);
            app.waitFor(5000, () -> app.server.store.lastCode(PHONE) != null);
            ((EditText) activity.findViewById(R.id.edtCode)).setText(app.server.store.lastCode(PHONE));
            app.click(activity, R.id.btnNext);
        }
    }
}
