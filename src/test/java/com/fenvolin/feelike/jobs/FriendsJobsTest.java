/*
 * Robolectric tests that drive the app's contact settings, friend applications, friend list,
 * follow and fan lists and visitor lists through AppDriver, checking both the widgets and the
 * records in the API server's Store. setUp gives each test a fresh driver, registers user b with a
 * nick name, signs in as me and runs the app's third-party SDK setup; tearDown stops the driver.
 * Tests first build server state with applies or friends, then reach a screen through settings,
 * fromMine or a direct start. They wait for asynchronous loads with app.waitFor and read list rows
 * only after forcing a layout.
 */
package com.fenvolin.feelike.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.feelike.AppDriver;
import com.fenvolin.feelike.R;
import com.fenvolin.feelike.activity.FriendApplyActivity;
import com.fenvolin.feelike.activity.MainActivity;
import com.fenvolin.feelike.activity.UserHomeActivity;
import com.fenvolin.feelike.base.FeeLikeApp;
import com.fenvolin.feelike.message.ChatSettingActivity;
import com.fenvolin.feelike.message.ChatSettingActivity2;
import com.fenvolin.feelike.setting.FeeBackActivity;
import com.fenvolin.feelike.user.FansListFragment;
import com.fenvolin.feelike.user.FollowListFragment;
import com.fenvolin.feelike.user.FriendApplyListFragment;
import com.fenvolin.feelike.user.FriendListFragment;
import com.fenvolin.feelike.user.ISeeGuestListFragment;
import com.fenvolin.feelike.user.SeeMeGuestListFragment;
import com.fenvolin.feelike.user.activity.FriendApplyProcessActivity;
import com.fenvolin.feelike.user.activity.MyFansFollowListActivity;
import com.fenvolin.feelike.user.activity.MyFriendListActivity;
import com.fenvolin.feelike.user.activity.MyGuestListActivity;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.time.Duration;

import apiserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J31 per-contact settings, J32 handling a friend application, J33 friends, J34 follows and fans, J35 visitors. */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {

    /**
     * Per-test driver: starts screens, records the intents they fire and owns the server whose
     * store the assertions read.
     */
    private AppDriver app;
    /**
     * The signed-in account; every screen in these tests is seen from this user's side.
     */
    private Store.User me;
    /**
     * The other party in each test; followsAndFansAreListedWithTheirActions and
     * visitorsAndVisitedAreListedWithTodaysCount add a third user c.
     */
    private Store.User b;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // b is created before signIn, so the account left signed in is me; b's nick name is set on
        // the store object and later compared with what the screens show.
        b = app.user("13800000002");
        b.nick_name = "小红";
        me = app.signIn("13800000001");
        FeeLikeApp.getInstance().initThirdSDK();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The user applies to me, answering my three questions. */
    private void applies(Store.User from) throws Exception {
        // Cleared first so the three questions added below are the only ones, with ids 901, 902
        // and 903 on every run.
        me.questions.clear();
        // The JSON body is built by hand: the opening brace is written here and the closing brace
        // is appended at the api call.
        StringBuilder answers = new StringBuilder("{\"f_to_user_id\":" + me._id + ",\"living_message\":\"你好\"");
        for (int i = 1; i <= 3; i++) {
            Store.Question q = new Store.Question();
            q._id = 900 + i;
            q.content = "问题" + i;
            me.questions.add(q);
            // For i = 1 this appends ,"question_1_id":901,"question_1_answer":"答案1", which
            // acceptingAnApplicationMakesAFriend later reads back from the first question field.
            answers.append(",\"question_" + i + "_id\":" + q._id + ",\"question_" + i + "_answer\":\"答案" + i + "\"");
        }
        JsonObject r = app.api(from, "POST", "/api/v1/user/friend/apply", answers + "}");
        // The whole response is the failure message, so a non-zero status shows what the server
        // answered.
        assertEquals(r.toString(), 0, r.get("status").getAsInt());
    }

    private void friends() throws Exception {
        applies(b);
        // me processes b's application with friend_status 4; tests built on friends() expect
        // store.friendStatus to report 4 until they change it.
        assertEquals(0, app.api(me, "POST", "/api/v1/user/friend/process/" + b._id, "friend_status", "4").get("status").getAsInt());
    }

    /** The list of the activity's fragment of the given type, once it holds count rows. */
    private RecyclerView list(FragmentActivity activity, Class<? extends Fragment> type, int count) {
        // A one-element array because the polling lambda cannot assign a local variable.
        RecyclerView[] found = new RecyclerView[1];
        assertTrue(app.waitFor(5000, () -> {
            // All fragments are scanned on every poll because the wanted fragment may attach or
            // create its view only after the screen starts; the last match whose view exists wins.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f.getClass() == type && f.getView() != null) {
                    found[0] = f.requireView().findViewById(R.id.recyclerView);
                }
            }
            // Passes only when the adapter holds exactly count rows, so a list that loads too few
            // or too many rows times out after 5000 ms and fails the assertTrue.
            return found[0] != null && found[0].getAdapter().getItemCount() == count;
        }));
        return found[0];
    }

    /** Main ▸ Mine ▸ the item; answers the screen it opens. */
    private FragmentActivity fromMine(int item, Class<? extends Activity> screen) throws Exception {
        // The fourth tab (index 3) is the Mine tab, whose fragment is then looked up by the tag
        // "fragment3".
        FragmentActivity main = app.start(MainActivity.class, null);
        ((ViewGroup) main.findViewById(R.id.tabWidget)).getChildAt(3).performClick();
        app.idle();
        main.getSupportFragmentManager().findFragmentByTag("fragment3").requireView().findViewById(item).performClick();
        // Tapping an item can start other screens before the wanted one, so started intents are
        // consumed until one names screen; a null after 1000 ms ends the loop and fails
        // assertNotNull.
        Intent next = app.nextStarted(1000);
        while (next != null && !next.getComponent().getClassName().equals(screen.getName())) {
            next = app.nextStarted(1000);
        }
        assertNotNull(next);
        return (FragmentActivity) app.follow(next);
    }

    private static View row(RecyclerView list, int position) {
        // Forces a measure and layout at a fixed 1080×1920 so view holders exist for the rows that
        // fit; a position that has no holder makes findViewHolderForAdapterPosition return null
        // and itemView throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private Activity settings() {
        Activity settings = app.start(ChatSettingActivity.class, new Intent().putExtra("accid", b.accid));
        // The name view is filled only after b's profile loads, so the helper waits up to 3000 ms
        // for b's nick name before handing the screen back.
        assertTrue(app.waitFor(3000, () -> text(settings, R.id.tv_show_name).equals("小红")));
        return settings;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void contactSettingsSetARemarkAndFollow() throws Exception {
        friends();
        Activity settings = settings();
        // Being friends after friends() shows the friend row that deletingAFriendAsksFirst later
        // hides.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.llFriend).getVisibility());
        app.click(settings, R.id.llRemark);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with the input still empty must leave the remark dialog open, which is
        // checked before any text is typed.
        dialog.findViewById(R.id.btnConfirm).performClick();
        app.idle();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edtInput)).setText("老同学");
        app.press(R.id.btnConfirm);
        assertTrue(app.waitFor(3000, () -> text(settings.findViewById(R.id.llRemark), R.id.tvShowName).equals("老同学")));
        // The remark must reach the server, not only the row's label.
        assertEquals("老同学", app.server.store.remark(me, b));

        app.click(settings, R.id.llFollow);
        // The follow row's label flips once the follow succeeds, and the store must then hold a
        // follow record from me to b.
        assertTrue(app.waitFor(3000, () -> text(settings, R.id.tvFollow).equals("取消关注")));
        assertNotNull(app.server.store.follow(me, b));

        app.click(settings, R.id.llReport);
        // Only the started intent is checked; the feedback screen itself is never followed.
        Intent report = app.nextStarted(1000);
        assertEquals(FeeBackActivity.class.getName(), report.getComponent().getClassName());
    }

    @Test
    public void blockingAFriendTakesThemOffTheListUntilLifted() throws Exception {
        friends();
        Activity settings = settings();
        // Blocking asks for confirmation first, so the dialog's confirm button is pressed next.
        app.click(settings, R.id.llFriendBlack);
        app.press(R.id.btnConfirm);
        assertTrue(app.waitFor(3000, () -> text(settings, R.id.tvFriendBack).equals("解除拉黑")));
        // After blocking, the store reports status 5, b drops out of the is_friend list and
        // appears in the black list, each counted as the server's data.count.
        assertEquals(5, app.server.store.friendStatus(me, b));
        assertEquals(0, app.api(me, "GET", "/api/v1/user/friend/list?is_friend=1").getAsJsonObject("data").get("count").getAsInt());
        assertEquals(1, app.api(me, "GET", "/api/v1/user/black/friend/list").getAsJsonObject("data").get("count").getAsInt());

        // Clicking again lifts the block with no confirmation pressed, and the status goes back to
        // 4.
        app.click(settings, R.id.llFriendBlack);
        assertTrue(app.waitFor(3000, () -> text(settings, R.id.tvFriendBack).equals("拉黑")));
        assertEquals(4, app.server.store.friendStatus(me, b));
    }

    @Test
    public void deletingAFriendAsksFirst() throws Exception {
        friends();
        Activity settings = settings();
        app.click(settings, R.id.llFriend);
        // The click only opens a confirmation: the status is still 4 until btnConfirm is pressed.
        assertEquals(4, app.server.store.friendStatus(me, b));
        app.press(R.id.btnConfirm);
        // Once the friend row is hidden, the store must report status 0 for me and b.
        assertTrue(app.waitFor(3000, () -> settings.findViewById(R.id.llFriend).getVisibility() == View.GONE));
        assertEquals(0, app.server.store.friendStatus(me, b));
    }

    @Test
    public void bannedUsersSettingsOnlyUnfollow() throws Exception {
        // The follow is made through the API before b is marked banned on the store object.
        app.api(me, "POST", "/api/v1/user/follow/add", "f_to_user_id", String.valueOf(b._id));
        b.banned = true;
        Activity home = app.start(UserHomeActivity.class, new Intent().putExtra("userId", b._id));
        // b's home shows its empty view before the more button is used.
        assertTrue(app.waitFor(3000, () -> home.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE));
        app.click(home, R.id.ivMoreHeader);
        Intent next = app.nextStarted(1000);
        // For this user the more button opens ChatSettingActivity2, not the ChatSettingActivity
        // that the friend tests use.
        assertEquals(ChatSettingActivity2.class.getName(), next.getComponent().getClassName());
        Activity settings = app.follow(next);
        assertTrue(app.waitFor(3000, () -> text(settings, R.id.tvFollow).equals("取消关注")));
        assertEquals(View.GONE, settings.findViewById(R.id.llReport).getVisibility());
        app.click(settings, R.id.llFollow);
        // Unfollowing asks for confirmation; the store's follow record is then polled until it is
        // gone.
        app.press(R.id.btnConfirm);
        assertTrue(app.waitFor(3000, () -> app.server.store.follow(me, b) == null));
    }

    @Test
    public void acceptingAnApplicationMakesAFriend() throws Exception {
        applies(b);
        // Unlike applicationOpenedFromTheRowCanBeRejected, this test reaches the list from the
        // Mine tab and switches to the applications tab with rlFriendApply.
        FragmentActivity friends = fromMine(R.id.llFriend, MyFriendListActivity.class);
        friends.findViewById(R.id.rlFriendApply).performClick();
        RecyclerView applications = list(friends, FriendApplyListFragment.class, 1);
        // The row's action button, not the row itself, opens the application detail.
        row(applications, 0).findViewById(R.id.tvAction).performClick();
        Activity detail = app.follow(app.nextStarted(1000));
        assertTrue(app.waitFor(3000, () -> text(detail, R.id.tvUserName).equals("小红")));
        assertEquals("你好", text(detail, R.id.tvLeaveWord));
        // The first question view's answer field shows the answer that applies() sent for question
        // 1.
        assertEquals("答案1", ((EditText) ((ViewGroup) detail.findViewById(R.id.llQuestion)).getChildAt(0).findViewById(R.id.edtAnser)).getText().toString());
        app.click(detail, R.id.btnAccept);
        // Accepting finishes the detail screen, and the store must then report status 4 in both
        // directions.
        assertTrue(app.waitFor(3000, detail::isFinishing));
        assertEquals(4, app.server.store.friendStatus(me, b));
        assertEquals(4, app.server.store.friendStatus(b, me));
    }

    @Test
    public void applicationOpenedFromTheRowCanBeRejected() throws Exception {
        applies(b);
        // Started directly with the type extra instead of navigating; the applications list is
        // then found with no tab click.
        FragmentActivity friends = app.start(MyFriendListActivity.class, new Intent().putExtra("type", 1));
        row(list(friends, FriendApplyListFragment.class, 1), 0).performClick();
        Activity detail = app.follow(app.nextStarted(1000));
        assertTrue(app.waitFor(3000, () -> text(detail, R.id.tvUserName).equals("小红")));
        app.click(detail, R.id.btnReject);
        assertTrue(app.waitFor(3000, detail::isFinishing));
        // A rejection leaves the store reporting status 3 for me and b.
        assertEquals(3, app.server.store.friendStatus(me, b));
    }

    @Test
    public void applicantCanBeBlockedFromTheMoreMenu() throws Exception {
        applies(b);
        Activity detail = app.start(FriendApplyProcessActivity.class, new Intent().putExtra("uid", b._id));
        assertTrue(app.waitFor(3000, () -> text(detail, R.id.tvUserName).equals("小红")));
        // The more button opens a sheet dialog; its first item is checked by text and then
        // clicked, after which the store must report status 5.
        app.click(detail, R.id.ivBarRight);
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.llSheetItems);
        assertEquals("拉黑", ((TextView) items.getChildAt(0)).getText().toString());
        items.getChildAt(0).performClick();
        app.idle();
        assertTrue(app.waitFor(3000, detail::isFinishing));
        assertEquals(5, app.server.store.friendStatus(me, b));
    }

    @Test
    public void friendListShowsFriendsAndOpensTheirHome() throws Exception {
        friends();
        FragmentActivity friends = fromMine(R.id.llFriend, MyFriendListActivity.class);
        // One friend makes one row, whose title must be b's nick name.
        RecyclerView list = list(friends, FriendListFragment.class, 1);
        View row = row(list, 0);
        assertEquals("小红", text(row, R.id.tvUserName));
        row.performClick();
        Intent home = app.nextStarted(1000);
        assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
        // getIntExtra returns 0 if the extra is missing, which cannot equal b._id.
        assertEquals(b._id, home.getIntExtra("userId", 0));
    }

    @Test
    public void friendPageThatFailsToLoadIsAskedForAgain() throws Exception {
        // 31 friends, with phones 13900001000 to 13900001030: one more than the first page of 30
        // rows, so exactly one row has to come from a second load.
        for (int i = 0; i < 31; i++) {
            app.server.store.newFriend(app.user("1390000" + (1000 + i)), me, 4);
        }
        FragmentActivity friends = fromMine(R.id.llFriend, MyFriendListActivity.class);
        RecyclerView list = list(friends, FriendListFragment.class, 30);
        SmartRefreshLayout refresh = ((View) list.getParent()).findViewById(R.id.refreshLayout);
        // The port is kept so the server can be restarted on the same address the app already
        // uses.
        int port = URI.create(app.server.url()).getPort();
        app.server.stop();
        // Loading more while the server is down must fail and return the refresh layout to
        // RefreshState.None.
        refresh.autoLoadMore();
        assertTrue(app.waitFor(5000, () -> {
            // Each poll advances the main looper by 300 ms so the refresh layout's delayed
            // callbacks run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return refresh.getState() == RefreshState.None;
        }));

        app.server.start(port);
        // After the restart, a second load-more must add the missing row and bring the count to
        // 31.
        refresh.autoLoadMore();
        assertTrue(app.waitFor(5000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return list.getAdapter().getItemCount() == 31;
        }));
    }

    @Test
    public void followsAndFansAreListedWithTheirActions() throws Exception {
        Store.User c = app.user("13800000003");
        // me follows b and c follows me, so the follow list and the fans list each hold one row.
        app.api(me, "POST", "/api/v1/user/follow/add", "f_to_user_id", String.valueOf(b._id));
        app.api(c, "POST", "/api/v1/user/follow/add", "f_to_user_id", String.valueOf(me._id));
        FragmentActivity lists = fromMine(R.id.llFollow, MyFansFollowListActivity.class);
        View followed = row(list(lists, FollowListFragment.class, 1), 0);
        assertEquals("小红", text(followed, R.id.tvUserName));
        // The followed row's action label is checked; tapping it must start FriendApplyActivity
        // with uid set to b._id.
        assertEquals("申请好友 >", text(followed, R.id.tvAction));
        followed.findViewById(R.id.tvAction).performClick();
        Intent apply = app.nextStarted(1000);
        assertEquals(FriendApplyActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals(b._id, apply.getIntExtra("uid", 0));

        // rlFans switches the same screen to the fans list.
        lists.findViewById(R.id.rlFans).performClick();
        View fan = row(list(lists, FansListFragment.class, 1), 0);
        assertEquals(c.nick_name, text(fan, R.id.tvUserName));
    }

    @Test
    public void visitorsAndVisitedAreListedWithTodaysCount() throws Exception {
        Store.User c = app.user("13800000003");
        // b views me once and me views c twice, so the visitors list reads 1 person and 1 visit
        // while the visited list reads 1 person and 2 visits.
        app.api(b, "GET", "/api/v1/feed/user/" + me._id + "/info");
        app.api(me, "GET", "/api/v1/feed/user/" + c._id + "/info");
        app.api(me, "GET", "/api/v1/feed/user/" + c._id + "/info");
        FragmentActivity guests = fromMine(R.id.llGuest, MyGuestListActivity.class);
        RecyclerView seeMe = list(guests, SeeMeGuestListFragment.class, 1);
        assertEquals("小红", text(row(seeMe, 0), R.id.tvUserName));
        // The count label sits in the list's grandparent view.
        assertEquals("今日访问 1人 | 1次", text((View) seeMe.getParent().getParent(), R.id.tvVisitCount));
        guests.findViewById(R.id.rlISee).performClick();
        RecyclerView iSee = list(guests, ISeeGuestListFragment.class, 1);
        assertEquals(c.nick_name, text(row(iSee, 0), R.id.tvUserName));
        assertEquals("今日访问 1人 | 2次", text((View) iSee.getParent().getParent(), R.id.tvVisitCount));
        row(iSee, 0).performClick();
        assertEquals(c._id, app.nextStarted(1000).getIntExtra("userId", 0));
        // Tapping the row must start exactly one screen, so no further intent may arrive within
        // 100 ms.
        assertNull(app.nextStarted(100));
    }
}
