/*
 * Robolectric tests that drive the app's main screen and the screens reached from it through an
 * AppDriver backed by an in-memory server store. Each test seeds users into that store, starts an
 * activity, polls with waitFor until the asynchronous loads reach the expected state, then clicks
 * views and checks both the UI and the store. setUp must run in its order: clear the singleton
 * data manager, sign in, then initialise the SDKs. The private helpers create users, lay out list
 * rows so their views exist, open a user's home, and report which activity a click started.
 */
package com.fenvolin.feelike.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenvolin.feelike.AppDriver;
import com.fenvolin.feelike.R;
import com.fenvolin.feelike.activity.FindHistoryActivity;
import com.fenvolin.feelike.activity.FriendApplyActivity;
import com.fenvolin.feelike.activity.MainActivity;
import com.fenvolin.feelike.activity.UserHomeActivity;
import com.fenvolin.feelike.base.FeeLikeApp;
import com.fenvolin.feelike.circle.ui.CircleFragment;
import com.fenvolin.feelike.fragment.FindFragment;
import com.fenvolin.feelike.fragment.MineFragment;
import com.fenvolin.feelike.manager.NormalDataManager;
import com.fenvolin.feelike.message.MessageFragment;
import com.fenvolin.feelike.user.activity.IdCardVerifyActivity;
import com.fenvolin.feelike.user.activity.LiveVerifyActivity;
import com.fenvolin.feelike.user.activity.PreferenceFilterActivity;
import com.fenvolin.feelike.widget.QuestionAnserView;
import com.fenvolin.feelike.widget.dialog.CycleWheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;

import apiserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Main screen and its tabs; J10 recommended cards, J11 follow, J12 viewed today, J13 recommendation filter, J14 a
 * user's home, J15 remind questions, J16 friend application, J62 location.
 */
@RunWith(RobolectricTestRunner.class)
public class FindJobsTest {

    /**
     * Driver shared by a test's steps; tests reach the fake server through app.server.store and
     * stop the driver in tearDown.
     */
    private AppDriver app;
    /**
     * Signed-in user; tests change its fields directly before the app loads and later read fields
     * the app has updated, such as the location.
     */
    private Store.User me;
    /**
     * Counter behind the phone suffix in person; JUnit makes a new instance per test, so numbering
     * restarts at 1 in every test.
     */
    private int phones;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // The manager is a singleton that outlives the test instance, so cached follow state from
        // an earlier test is cleared before signing in.
        NormalDataManager.getInstance().clearData();
        me = app.signIn("13800000001");
        FeeLikeApp.getInstance().initThirdSDK();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Another user with basic info, as the recommendations show them. */
    private Store.User person(String name, int sex, int age) {
        // Pre-increment with %04d gives the first user suffix 0001, the third 0003, keeping phone
        // numbers distinct for up to 9999 users per test.
        Store.User u = app.server.store.newUser("1390000" + String.format("%04d", ++phones));
        u.basic_info_status = 1;
        u.nick_name = name;
        u.sex = sex;
        u.age = age;
        // Every seeded user shares this province and city; the city filter test overrides them for
        // the one user that must differ.
        u.province = "广东省";
        u.city = "深圳市";
        return u;
    }

    private static void ask(Store.User u, String... questions) {
        for (String q : questions) {
            Store.Question question = new Store.Question();
            // Ids are 900 plus the list size, so three questions on an empty list get 900, 901 and
            // 902; two users can each hold id 900.
            question._id = 900 + u.questions.size();
            question.content = q;
            u.questions.add(question);
        }
    }

    /** Main ▸ Find; answers the card list once it holds count items (cards and the end card). */
    private RecyclerView cards(int count) {
        FragmentActivity main = app.start(MainActivity.class, null);
        // Tag fragment0 is the Find tab, as mainOpensOnFindAndSwitchesTabs confirms for index 0.
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag("fragment0").requireView().findViewById(R.id.recyclerView);
        // The count includes the trailing end card, so one recommended user yields 2; the test
        // fails if it isn't reached in 5000 ms.
        assertTrue(app.waitFor(5000, () -> list.getAdapter().getItemCount() == count));
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // A view holder exists only after layout, so the list is scrolled, measured and laid out
        // at a fixed 1080x1920 before asking for it; a position still off screen would throw here
        // on the null holder.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Activity home(Store.User u) throws Exception {
        Activity home = app.start(UserHomeActivity.class, new Intent().putExtra("userId", u._id));
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Waiting for a non-empty name in the header row, not just a non-zero count, makes sure
        // the user's data has been bound; row re-lays the list on each poll.
        assertTrue(app.waitFor(5000, () -> list.getAdapter().getItemCount() > 0
                && ((TextView) row(list, 0).findViewById(R.id.tvUserName)).length() > 0));
        return home;
    }

    private static View header(Activity home) {
        return row(home.findViewById(R.id.recyclerView), 0);
    }

    private String started() {
        Intent next = app.nextStarted(3000);
        // nextStarted gives null when nothing starts within 3000 ms, so callers can compare the
        // class name or assert null.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void mainOpensOnFindAndSwitchesTabs() {
        FragmentActivity main = app.start(MainActivity.class, null);
        ViewGroup tabs = main.findViewById(R.id.tabWidget);
        assertEquals(4, tabs.getChildCount());
        Class<?>[] screens = {FindFragment.class, MessageFragment.class, CircleFragment.class, MineFragment.class};
        // Visiting tabs 3, 1, 2 then 0 switches each time from a different tab and ends back on
        // Find.
        for (int i : new int[]{3, 1, 2, 0}) {
            tabs.getChildAt(i).performClick();
            app.idle();
            // The fragment tag is fragment plus the tab index, which ties each tab to its entry in
            // screens.
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag("fragment" + i);
            assertEquals(screens[i], shown.getClass());
            assertTrue(shown.isVisible());
            assertTrue(tabs.getChildAt(i).isSelected());
        }
        // After returning to Find, the Mine fragment must be hidden, not only the new one shown.
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("fragment3").isVisible());
    }

    @Test
    public void recommendedCardShowsTheUserAndOpensTheirHome() throws Exception {
        Store.User b = person("小红", 2, 25);
        RecyclerView list = cards(2);
        View card = row(list, 0);
        assertEquals("小红", ((TextView) card.findViewById(R.id.tvName)).getText().toString());
        // Position 1 is the end card; no follows have been made yet, so its count reads 0.
        assertEquals("你关注了 0 位新朋友！", ((TextView) row(list, 1).findViewById(R.id.tvFollowCount)).getText().toString());
        card.findViewById(R.id.userCord).performClick();
        Intent home = app.nextStarted(1000);
        assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
        // getIntExtra falls back to 0, which would fail against a real user id if the extra were
        // missing.
        assertEquals(b._id, home.getIntExtra("userId", 0));
    }

    /** Flings the cards up by a page, as a finger does, and runs the screen until the list has settled. */
    private void swipe(RecyclerView list) {
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 300 and moves upward to 40 in 20-pixel steps, 13 moves 10 ms
        // apart, then lifts 10 ms later: 260 pixels in about 140 ms, fast enough to fling.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int y = 280; y >= 40; y -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 100, 40, 0));
        assertTrue(app.waitFor(5000, () -> {
            // The main looper's clock moves only when told, so each poll advances it one 16 ms
            // frame to let the fling animate until the list is idle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
        }));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void swipingPastTheLastCardShowsTheDaysSummary() throws Exception {
        for (String name : new String[]{"小红", "小兰", "小青"}) {
            // Recording visits makes the three users appear in the viewed-today list checked at
            // the end.
            app.server.store.recordVisit(me, person(name, 2, 25));
        }
        // Three users load as 3 items at first; the count only reaches 4 after swiping, which
        // shows the end card is appended later.
        RecyclerView list = cards(3);
        swipe(list);
        // Settling also offers the cover-photo tip to a user without one.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString().startsWith("上传本人封面照"));
        // Confirming the cover-photo tip opens the live verification screen, and the swipes then
        // continue.
        app.press(R.id.btnConfirm2);
        assertEquals(LiveVerifyActivity.class.getName(), started());
        swipe(list);
        assertTrue(app.waitFor(5000, () -> list.getAdapter().getItemCount() == 4));
        swipe(list);
        // The summary sits at position 3, after the three user cards.
        View summary = list.getLayoutManager().findViewByPosition(3);
        assertTrue(summary.isShown());
        assertEquals("你关注了 0 位新朋友！", ((TextView) summary.findViewById(R.id.tvFollowCount)).getText().toString());
        summary.findViewById(R.id.btnSeeMore).performClick();
        Activity history = app.follow(app.nextStarted(1000));
        assertEquals(FindHistoryActivity.class, history.getClass());
        RecyclerView viewed = history.findViewById(R.id.recyclerView);
        assertTrue(app.waitFor(3000, () -> viewed.getAdapter().getItemCount() == 3));
    }

    @Test
    public void endCardBannerOpensItsScreen() {
        person("小红", 2, 25);
        RecyclerView list = cards(2);
        ViewPager banners = row(list, 1).findViewById(R.id.viewPager);
        banners.setCurrentItem(1);
        app.idle();
        View page = banners.getChildAt(0);
        // A raw down and up at (1,1) goes through the page's touch handling rather than
        // performClick.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(IdCardVerifyActivity.class.getName(), started());
    }

    @Test
    public void noticeBarOpensItsPageAndClosesForGood() {
        person("小红", 2, 25);
        // The notice bar's text comes from content and the started intent's url extra comes from
        // target_url.
        app.server.store.notice = new HashMap<>();
        app.server.store.notice.put("content", "新功能上线");
        app.server.store.notice.put("target_url", "https://www.app.example/news");
        RecyclerView list = cards(2);
        // The list's parent is the Find layout that also holds the notice bar and the filter menu
        // button.
        View find = (View) list.getParent();
        assertEquals(View.VISIBLE, find.findViewById(R.id.llNotification).getVisibility());
        assertEquals("新功能上线", ((TextView) find.findViewById(R.id.tvNotification)).getText().toString());
        find.findViewById(R.id.llNotification).performClick();
        assertEquals("https://www.app.example/news", app.nextStarted(1000).getStringExtra("url"));
        find.findViewById(R.id.ivDelete).performClick();
        assertEquals(View.GONE, find.findViewById(R.id.llNotification).getVisibility());
    }

    @Test
    public void likeOnTheCardFollowsAndAgainUnfollows() {
        Store.User b = person("小红", 2, 25);
        RecyclerView list = cards(2);
        row(list, 0).findViewById(R.id.ivLike).performClick();
        // follow returns the relation or null; the test checks the server first and then the local
        // cache, which is updated separately.
        assertTrue(app.waitFor(3000, () -> app.server.store.follow(me, b) != null));
        assertTrue(app.waitFor(3000, () -> NormalDataManager.getInstance().isFollowUser(b._id)));
        row(list, 0).findViewById(R.id.ivLike).performClick();
        // A second tap on the same heart removes the relation, so the heart toggles.
        assertTrue(app.waitFor(3000, () -> app.server.store.follow(me, b) == null));
    }

    @Test
    public void unfollowOnTheHomePageAsksFirst() throws Exception {
        Store.User b = person("小红", 2, 25);
        Activity home = home(b);
        TextView follow = home.findViewById(R.id.tvFollow);
        follow.performClick();
        // Following asks nothing; the label changes once the server has answered.
        assertTrue(app.waitFor(3000, () -> "取消关注".equals(follow.getText().toString())));
        assertNotNull(app.server.store.follow(me, b));
        follow.performClick();
        assertEquals("确定不再关注此人？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
        // The second tap only opens the confirm dialog, so the relation must still exist until
        // btnConfirm is pressed.
        assertNotNull(app.server.store.follow(me, b));
        app.press(R.id.btnConfirm);
        assertTrue(app.waitFor(3000, () -> app.server.store.follow(me, b) == null));
        assertTrue(app.waitFor(3000, () -> "关注".equals(follow.getText().toString())));
    }

    @Test
    public void seeMoreListsTheUsersViewedToday() throws Exception {
        Store.User b = person("小红", 2, 25);
        app.server.store.recordVisit(me, b);
        RecyclerView list = cards(2);
        row(list, 1).findViewById(R.id.btnSeeMore).performClick();
        // follow turns the started intent into the running activity so the test can read its
        // views.
        Activity history = app.follow(app.nextStarted(1000));
        assertEquals(FindHistoryActivity.class, history.getClass());
        RecyclerView viewed = history.findViewById(R.id.recyclerView);
        assertTrue(app.waitFor(3000, () -> viewed.getAdapter().getItemCount() == 1));
        View user = row(viewed, 0);
        assertEquals("小红", ((TextView) user.findViewById(R.id.tvUserName)).getText().toString());
        user.performClick();
        assertEquals(b._id, app.nextStarted(1000).getIntExtra("userId", 0));
    }

    @Test
    public void filterFromFindSelectsTheRecommendationsByGenderAndAge() throws Exception {
        person("小明", 1, 25);
        person("小红", 2, 25);
        person("小兰", 2, 33);
        RecyclerView list = cards(3);
        ((View) list.getParent()).findViewById(R.id.ivMenu).performClick();
        Activity filter = app.follow(app.nextStarted(1000));
        // The age filter starts at the range 17-34 before any change.
        assertTrue(app.waitFor(3000, () -> "17-34".equals(((TextView) filter.findViewById(R.id.tvAgeFilter)).getText().toString())));
        // In this test me has no province or city set, and the city row is expected to stay
        // hidden.
        assertEquals(View.GONE, filter.findViewById(R.id.tvCityOne).getVisibility());
        app.click(filter, R.id.tvGenderFemale);
        ((PreferenceFilterActivity) filter).onProgressChanged(filter.findViewById(R.id.seekbar), 20.0, 30.0);
        app.click(filter, R.id.btnSave);
        assertTrue(app.waitFor(3000, filter::isFinishing));
        // Female and 20-30 leaves only the 25-year-old woman: the man and the 33-year-old drop
        // out, so one card plus the end card makes 2.
        assertTrue(app.waitFor(3000, () -> list.getAdapter().getItemCount() == 2));
        assertEquals("小红", ((TextView) row(list, 0).findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void filterStartsAtTheUsersOwnCityAndFollowsTheCityPicked() throws Exception {
        // Giving me a city before the main screen loads makes the recommendations start from it:
        // of two users only the one in that city shows.
        me.province = "浙江省";
        me.city = "杭州市";
        Store.User near = person("小杭", 2, 25);
        near.province = "浙江省";
        near.city = "杭州市";
        person("小深", 2, 25);
        RecyclerView list = cards(2);
        assertEquals("小杭", ((TextView) row(list, 0).findViewById(R.id.tvName)).getText().toString());
        ((View) list.getParent()).findViewById(R.id.ivMenu).performClick();
        Activity filter = app.follow(app.nextStarted(1000));
        assertTrue(app.waitFor(3000, () -> "浙江省 杭州市".contentEquals(((TextView) filter.findViewById(R.id.tvCityOne)).getText())));
        app.click(filter, R.id.tvCityOne);
        // The city picker is a PopupWindow, found through the application shadow's latest popup.
        PopupWindow popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        CycleWheelView province = popup.getContentView().findViewById(R.id.cwv_province);
        CycleWheelView city = popup.getContentView().findViewById(R.id.cwv_city);
        // Waits until the popup shows and the province wheel has a selection, meaning its data is
        // loaded, before choosing.
        assertTrue(app.waitFor(3000, () -> popup.isShowing() && province.getSelection() >= 0));
        // The indexes depend on the wheel's data order; the label assertion below guards that
        // assumption.
        province.selection(4);
        city.selection(1);
        assertEquals("深圳市", city.getSelectLabel());
        popup.getContentView().findViewById(R.id.tv_confirm).performClick();
        app.idle();
        assertEquals("广东省 深圳市", ((TextView) filter.findViewById(R.id.tvCityOne)).getText().toString());
        app.click(filter, R.id.btnSave);
        assertTrue(app.waitFor(3000, filter::isFinishing));
        assertTrue(app.waitFor(3000, () -> list.getAdapter().getItemCount() == 2
                && "小深".contentEquals(((TextView) row(list, 0).findViewById(R.id.tvName)).getText())));
        // The saved preference is read back from the server, so the city must have reached the
        // store and not only the screen.
        assertEquals("广东省 深圳市", app.api(me, "GET", "/api/v1/user/preference").getAsJsonObject("data")
                .getAsJsonArray("cities").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void homePageShowsTheUserAndTheirQuestions() throws Exception {
        Store.User b = person("小红", 2, 25);
        ask(b, "你喜欢什么？", "你去过哪里？", "你在读什么书？");
        Store.Photo photo = new Store.Photo();
        photo.content = "https://www.app.example/1.jpg";
        b.album.add(photo);
        // Status 0 marks success; this post gives the home list a second item after the header.
        assertEquals(0, app.api(b, "POST", "/api/v1/tree/hole", "{\"content\":\"今天天气好\"}").get("status").getAsInt());
        Activity home = home(b);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        assertTrue(app.waitFor(3000, () -> list.getAdapter().getItemCount() == 2));
        View header = header(home);
        assertEquals("小红", ((TextView) header.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals(View.GONE, header.findViewById(R.id.llNoQuestion).getVisibility());
        // The album holds one photo, so the header's photo list has one item.
        assertEquals(1, ((RecyclerView) header.findViewById(R.id.photoRecyclerView)).getAdapter().getItemCount());
        assertEquals("答题加好友", ((TextView) home.findViewById(R.id.tvAddFriend)).getText().toString());
        // Opening the home records a visit from me to this user on the server.
        assertTrue(app.server.store.visit(me, b) != null);
    }

    @Test
    public void bannedAndCancelledUsersHomesSaySo() {
        Store.User banned = person("小红", 2, 25);
        banned.banned = true;
        Store.User cancelled = person("小兰", 2, 25);
        // A ban is a plain flag while cancellation goes through the store, and each must produce
        // its own message.
        app.server.store.cancel(cancelled);
        for (Store.User u : new Store.User[]{banned, cancelled}) {
            Activity home = app.start(UserHomeActivity.class, new Intent().putExtra("userId", u._id));
            TextView empty = home.findViewById(R.id.tv_empty);
            assertTrue(app.waitFor(3000, () -> empty.getVisibility() == View.VISIBLE));
            // The expected message is picked by object identity, one per user in the loop.
            assertEquals(u == banned ? "该用户已被封禁" : "该用户已注销", empty.getText().toString());
            // Neither state leaves the bottom action bar visible.
            assertEquals(View.GONE, home.findViewById(R.id.llBottom).getVisibility());
        }
    }

    @Test
    public void remindAUserWithoutQuestions() throws Exception {
        Store.User b = person("小红", 2, 25);
        Activity home = home(b);
        View header = header(home);
        assertEquals(View.VISIBLE, header.findViewById(R.id.llNoQuestion).getVisibility());
        header.findViewById(R.id.tvRemindQuestion).performClick();
        // Tapping remind must add at least one entry to the server's reminders.
        assertTrue(app.waitFor(3000, () -> !app.server.store.reminders.isEmpty()));
    }

    @Test
    public void shareSheetOfAUserHomeOutlivesARotation() {
        Store.User b = person("小红", 2, 25);
        // Built with Robolectric's controller instead of app.start so the test can recreate the
        // activity as a rotation does.
        ActivityController<UserHomeActivity> controller = Robolectric.buildActivity(UserHomeActivity.class,
                new Intent().putExtra("userId", b._id)).setup();
        app.idle();
        app.click(controller.get(), R.id.ivShare);
        controller.recreate();
        app.idle();
        // After recreation the fragment manager restores the sheet under its tag, and its dialog
        // must be showing again.
        DialogFragment sheet = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("UserShareDialog");
        assertTrue(sheet.getDialog().isShowing());
        assertNotNull(sheet.requireView().findViewById(R.id.tvCancel2));
        // Torn down in lifecycle order, pause then stop then destroy, because this activity was
        // not started through the driver.
        controller.pause().stop().destroy();
    }

    @Test
    public void applyForFriendshipByAnsweringTheQuestions() throws Exception {
        Store.User b = person("小红", 2, 25);
        ask(b, "你喜欢什么？", "你去过哪里？", "你在读什么书？");
        Activity home = home(b);
        app.click(home, R.id.tvAddFriend);
        Activity apply = app.follow(app.nextStarted(1000));
        LinearLayout questions = apply.findViewById(R.id.llQuestion);
        // Each of the three questions becomes one child row, so the count tells when they have
        // loaded.
        assertTrue(app.waitFor(3000, () -> questions.getChildCount() == 3));
        for (int i = 0; i < 3; i++) {
            ((EditText) questions.getChildAt(i).findViewById(R.id.edtAnser)).setText("答案" + i);
        }
        ((EditText) apply.findViewById(R.id.edtLeftMessage)).setText("你好");
        app.click(apply, R.id.btnSubmit);
        assertTrue(app.waitFor(3000, apply::isFinishing));
        // Status 1 records the pending application on the server once the screen finishes.
        assertEquals(1, app.server.store.friendStatus(me, b));
    }

    @Test
    public void unansweredQuestionStopsTheApplication() throws Exception {
        Store.User b = person("小红", 2, 25);
        ask(b, "你喜欢什么？", "你去过哪里？", "你在读什么书？");
        // This screen takes the user id under the key uid, unlike the home screen's userId.
        Activity apply = app.start(FriendApplyActivity.class, new Intent().putExtra("uid", b._id));
        LinearLayout questions = apply.findViewById(R.id.llQuestion);
        assertTrue(app.waitFor(3000, () -> questions.getChildCount() == 3));
        ((QuestionAnserView) questions.getChildAt(0)).setAnswer("答案", true);
        app.click(apply, R.id.btnSubmit);
        // The condition is never true, so this just runs the app for 500 ms to let any request go
        // through; the false result is ignored.
        app.waitFor(500, () -> false);
        assertFalse(apply.isFinishing());
        // Status 0 means no application reached the server.
        assertEquals(0, app.server.store.friendStatus(me, b));
    }

    @Test
    public void coverGateStopsAnApplicantWithoutACover() throws Exception {
        Store.User b = person("小红", 2, 25);
        ask(b, "你喜欢什么？");
        // answer_photo set to 1 turns on the cover gate, and me has no cover photo.
        b.answer_photo = 1;
        Activity home = home(b);
        app.click(home, R.id.tvAddFriend);
        // Nothing may start within 300 ms; a dialog appears instead.
        assertNull(app.nextStarted(300));
        assertEquals("对方暂不接受未进行封面照认证的用户答题。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void locationIsTakenOnMainAndSentToTheServer() {
        // The property feeds the stubbed location service a latitude and longitude; the finally
        // block clears it so later tests do not see it.
        System.setProperty("stub.baidu.location", "31.2304,121.4737");
        try {
            // Granting coarse location lets the main screen request the position.
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
            Store.User b = person("小红", 2, 25);
            // The other user is placed elsewhere so the card has a distance to show;
            // last_update_dimension holds the latitude here.
            b.last_update_dimension = 22.5494;
            b.last_update_longitude = 114.0661;
            RecyclerView list = cards(2);
            // Exact equality holds because the stored latitude is parsed from the same text as the
            // literal.
            assertTrue(app.waitFor(3000, () -> me.last_update_dimension == 31.2304));
            assertEquals(121.4737, me.last_update_longitude, 1e-9);
            // Rebinding the card makes it use my newly stored position.
            list.getAdapter().notifyItemChanged(0);
            // The distance between the two points falls between 1200 and 1299.9 km; (?s) lets the
            // trailing .* match across line breaks.
            assertTrue(((TextView) row(list, 0).findViewById(R.id.tvInfo)).getText().toString().matches("(?s)12\\d\\d\\.\\d km, 深圳市.*"));
        } finally {
            System.clearProperty("stub.baidu.location");
        }
    }
}
