/*
 * Drives the community screens through AppDriver against its ApiServer. Each test seeds users,
 * posts, follows or comments over the HTTP API as a chosen user, then opens MainActivity's
 * community tab or a publish or detail screen. It taps views or dispatches raw touch events, then
 * checks both what the screen shows and what the server returns or holds in its Store. The helpers
 * find feeds inside nested fragments, force RecyclerView layout so view holders exist, and advance
 * the main looper's clock for delayed work.
 */
package com.fenvolin.feelike.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenvolin.feelike.AppDriver;
import com.fenvolin.feelike.R;
import com.fenvolin.feelike.activity.MainActivity;
import com.fenvolin.feelike.base.FeeLikeApp;
import com.fenvolin.feelike.circle.ui.CommunityFollowFragment;
import com.fenvolin.feelike.circle.ui.CommunityFragment;
import com.fenvolin.feelike.circle.ui.DynamicDetailActivity;
import com.fenvolin.feelike.circle.ui.DynamicDetailCommentFragment;
import com.fenvolin.feelike.circle.ui.DynamicImageBrowserActivity;
import com.fenvolin.feelike.circle.ui.DynamicPublishActivity;
import com.fenvolin.feelike.circle.ui.LocationSelectActivity;
import com.fenvolin.feelike.manager.LocationManager;
import com.fenvolin.feelike.player.AudioPlayManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lormedex.feizao.common.player.MediaPlayer;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.time.Duration;

import javax.imageio.ImageIO;

import apiserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J17 feeds, J18 publishing, J19 likes and voice playback (J60), J20 comments and replies, J21 deleting one's post,
 * J22 blocking and reporting, J23 revealing oneself to an anonymous poster, J24 the image browser.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {

    /**
     * Each test gets a new driver, so the server, its post ids and the app's singletons start
     * empty; the first post gets id 1, which several tests hard-code.
     */
    private AppDriver app;
    /**
     * The signed-in user whose session every screen here uses.
     */
    private Store.User me;
    /**
     * A second account, never signed in, whose posts and messages the signed-in user sees or sends
     * to.
     */
    private Store.User other;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // user also clears the first-launch and agreement flags, so no welcome or agreement state
        // is left for the main screen.
        other = app.user("13800000002");
        // Creating the user before signIn lets the flag be set on its Store record; signIn then
        // finds that same record and fetches user info that carries the flag.
        app.user("13800000001").academic_accreditation = 1;
        me = app.signIn("13800000001");
        // This runs after signIn, so the token and IM account are already stored when the SDKs are
        // set up.
        FeeLikeApp.getInstance().initThirdSDK();
        // The main screen asks for it when it opens; granted, no permission screen comes between the ones followed.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // Stops the server and clears the API URL property, so the next test's driver sets its own
        // port.
        app.stop();
    }

    /**
     * A single string is sent as a JSON body; asserting status 0 makes a bad seed fail here rather
     * than later as a missing row.
     */
    private void post(Store.User as, String json) throws Exception {
        assertEquals(0, app.api(as, "POST", "/api/v1/tree/hole", json).get("status").getAsInt());
    }

    /**
     * A GET with no fields carries no body. The query picks the list: is_me=1 for the viewer's own
     * posts, an empty query for every post the viewer is shown.
     */
    private JsonArray posts(Store.User viewer, String query) throws Exception {
        return app.api(viewer, "GET", "/api/v1/tree/hole/list?" + query).getAsJsonObject("data").getAsJsonArray("datas");
    }

    /** Main ▸ community tab; answers the main screen once the square feed has loaded count posts. */
    private FragmentActivity circle(int count) {
        FragmentActivity main = app.start(MainActivity.class, null);
        ((ViewGroup) main.findViewById(R.id.tabWidget)).getChildAt(2).performClick();
        // Child index 2 of the tab bar is the community tab; idling commits its fragments so feed
        // can find them.
        app.idle();
        RecyclerView square = feed(main, CommunityFragment.class);
        // The check uses equality, so callers pass the exact number of posts the first page shows.
        assertTrue(app.waitFor(5000, () -> square.getAdapter().getItemCount() == count));
        return main;
    }

    /**
     * Searches two levels, the activity's fragments and their children, and matches the exact
     * class. CommunityFollowFragment extends CommunityFragment, so an instanceof test could return
     * the following feed when the square is asked for.
     */
    private static RecyclerView feed(FragmentActivity main, Class<? extends CommunityFragment> type) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (f.getClass() == type) {
                    return f.requireView().findViewById(R.id.recyclerViewCircle);
                }
            }
        }
        // Fails the test with the name of the fragment type that was not found.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Measures and lays out the list at 1080×4000 px so it binds holders for the rows that fit;
     * without a layout pass, findViewHolderForAdapterPosition returns null. Callers call it again
     * after data changes, since rebinding can give a position a different itemView.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Unlike idle, this moves the main looper's clock forward by ms and runs whatever became due,
     * such as delayed posts and timers.
     */
    private void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Clicks an item in the popup shown last, which must still be showing.
     */
    private void popup(int item) {
        PopupWindow popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(item).performClick();
        app.idle();
    }

    @Test
    public void squareAndFollowingFeedsPageThroughPosts() throws Exception {
        Store.User stranger = app.user("13800000003");
        // The signed-in user follows other, so the following feed must hold only other's one post.
        app.api(me, "POST", "/api/v1/user/follow/add", "f_to_user_id", String.valueOf(other._id));
        post(other, "{\"content\":\"关注的人\"}");
        // That makes 21 posts in all: circle(20) waits for a first page of 20, and loading more
        // must bring the 21st.
        for (int i = 0; i < 20; i++) {
            post(stranger, "{\"content\":\"帖子" + i + "\"}");
        }
        FragmentActivity main = circle(20);
        RecyclerView square = feed(main, CommunityFragment.class);
        ((SmartRefreshLayout) ((View) square.getParent()).findViewById(R.id.refreshLayout)).autoLoadMore();
        // The load-more request and the list update run after delays, so each round advances the
        // clock by 300 ms.
        assertTrue(app.waitFor(5000, () -> {
            later(300);
            return square.getAdapter().getItemCount() == 21;
        }));

        // Switches to the following feed, another CommunityFragment found by its exact class.
        app.click(main, R.id.rlFollow);
        RecyclerView following = feed(main, CommunityFollowFragment.class);
        assertTrue(app.waitFor(5000, () -> following.getAdapter().getItemCount() == 1));
        assertEquals(other.nick_name, ((TextView) row(following, 0).findViewById(R.id.tvUserName)).getText().toString());
    }

    @Test
    public void publishTextWithPhotosLocationAnonymously() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Two small PNGs in the public Pictures folder become album tiles 1 and 2, since tile 0 is
        // the camera.
        for (String name : new String[]{"a.png", "b.png"}) {
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, name));
        }
        // Fine location lets the place picker list nearby places.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FragmentActivity main = circle(0);
        app.click(main, R.id.ivPublish);
        Activity publish = app.follow(app.nextStarted(1000));
        ((EditText) publish.findViewById(R.id.edtContent)).setText("今天的照片");

        RecyclerView photos = publish.findViewById(R.id.recyclerViewPhoto);
        // Tile 0 of the photo grid opens the album picker. Afterwards 3 items are expected: the
        // two picked photos and one other tile.
        row(photos, 0).findViewById(R.id.rlPhoto).performClick();
        app.pick(1, 2);
        assertEquals(3, photos.getAdapter().getItemCount());

        app.click(publish, R.id.tvLocation);
        Intent where = app.nextStarted(1000);
        assertEquals(LocationSelectActivity.class.getName(), where.getComponent().getClassName());
        Activity places = app.follow(where);
        RecyclerView list = places.findViewById(R.id.poi_list);
        // The place list fills only after delayed work, so each round advances the clock by 600
        // ms.
        assertTrue(app.waitFor(3000, () -> {
            later(600);
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        }));
        View place = row(list, 0);
        String placeName = ((TextView) place.findViewById(R.id.tvPoiName)).getText().toString();
        // Choosing a row returns to the publish screen, which must show the same place name.
        place.performClick();
        app.idle();
        assertEquals(placeName, ((TextView) publish.findViewById(R.id.tvLocation)).getText().toString());

        // This is the anonymous toggle, checked below as scope 1 on the stored post.
        app.click(publish, R.id.ivNoName);
        app.click(publish, R.id.tvPublish);
        // Publishing uploads the photos first, so up to 8 s of real time is allowed for the screen
        // to finish.
        assertTrue(app.waitFor(8000, publish::isFinishing));
        JsonObject mine = posts(me, "is_me=1").get(0).getAsJsonObject();
        assertEquals("今天的照片", mine.get("content").getAsString());
        assertEquals(1, mine.get("scope").getAsInt());
        assertEquals(placeName, mine.get("detail_address").getAsString());
        JsonArray images = mine.getAsJsonArray("images");
        assertEquals(2, images.size());
        // Uploaded images are stored by the server under files/tree/ rather than referenced by
        // their local paths.
        assertTrue(images.get(0).getAsJsonObject().get("content").getAsString().startsWith(app.server.url() + "files/tree/"));
    }

    @Test
    public void placePickerOpenedBeforeTheFirstFixListsPlacesOnceItComes() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // No fix has come yet: nothing is cached and the location client delivers nothing.
        for (String name : new String[]{"currentLocation", "client"}) {
            Field field = LocationManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(LocationManager.getInstance(), null);
        }
        Activity publish = app.start(DynamicPublishActivity.class, null);
        app.click(publish, R.id.tvLocation);
        Activity places = app.follow(app.nextStarted(1000));
        later(600);
        RecyclerView list = places.findViewById(R.id.poi_list);
        // With no fix, the picker must stay open rather than close on an empty result.
        assertFalse(places.isFinishing());

        // Recreates the client and asks for a fix; the picker that is already open must then fill
        // its list.
        LocationManager.getInstance().init(RuntimeEnvironment.getApplication());
        LocationManager.getInstance().startGetLocation();
        assertTrue(app.waitFor(3000, () -> {
            later(600);
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        }));
    }

    @Test
    public void emptyPostIsRefused() throws Exception {
        Activity publish = app.start(DynamicPublishActivity.class, null);
        app.click(publish, R.id.tvPublish);
        // toast waits up to 3 s for ToastUtils to show exactly this text.
        assertTrue(app.toast("请输入帖子内容"));
        assertFalse(publish.isFinishing());
    }

    /** Holds the record button for ms, the finger moving a little inside it. */
    private void record(Activity publish, long ms) {
        // Lets the voice panel opened by llAddVoice settle before the touch sequence starts.
        later(100);
        View button = publish.findViewById(R.id.llAudioRecord);
        View mic = publish.findViewById(R.id.audioRecord);
        float density = publish.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // The down lands mid-width, 60 dp into the button. Recording shows layoutPlayAudio, which
        // is waited for before the finger moves.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, button.getWidth() / 2f, 60 * density, 0));
        assertTrue(app.waitFor(3000, () -> publish.findViewById(R.id.layoutPlayAudio).getVisibility() == View.VISIBLE));
        // The move and up use the mic's horizontal centre and a y 60 dp above the display's
        // bottom; at density 3 that is heightPixels − 180.
        float screenX = button.getLeft() + mic.getLeft() + mic.getWidth() / 2f;
        float screenY = publish.getResources().getDisplayMetrics().heightPixels - 60 * density;
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, screenX, screenY, 0));
        // Advancing the clock by ms sets the recorded length, so 3000 ms shows as 3s.
        later(ms);
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, screenX, screenY, 0));
        app.idle();
    }

    @Test
    public void voicePostIsRecordedPublishedLikedAndPlayed() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FragmentActivity main = circle(0);
        app.click(main, R.id.ivPublish);
        Activity publish = app.follow(app.nextStarted(1000));
        app.click(publish, R.id.llAddVoice);
        record(publish, 3000);
        assertEquals("3s", ((TextView) publish.findViewById(R.id.tvAudioDuration)).getText().toString());
        app.click(publish, R.id.tvPublish);
        assertTrue(app.waitFor(8000, publish::isFinishing));
        JsonObject voice = posts(me, "is_me=1").get(0).getAsJsonObject();
        // audio_duration is stored in milliseconds: 3000 / 1000 = 3.
        assertEquals(3, voice.get("audio_duration").getAsInt() / 1000);

        RecyclerView square = feed(main, CommunityFragment.class);
        assertTrue(app.waitFor(5000, () -> square.getAdapter().getItemCount() == 1));
        View item = row(square, 0);
        // The first tap likes the post and must show 1 both on screen and on the server; the
        // second tap unlikes it back to 0.
        item.findViewById(R.id.llLike).performClick();
        assertTrue(app.waitFor(3000, () -> "1".equals(((TextView) item.findViewById(R.id.tvLikeCount)).getText().toString())));
        assertEquals(1, posts(me, "is_me=1").get(0).getAsJsonObject().get("like_count").getAsInt());
        item.findViewById(R.id.llLike).performClick();
        assertTrue(app.waitFor(3000, () -> "0".equals(((TextView) item.findViewById(R.id.tvLikeCount)).getText().toString())));

        String url = voice.get("audio_url").getAsString();
        // Playback starts after a delay, so it is polled in 50 ms clock steps; the second tap must
        // stop it at once.
        item.findViewById(R.id.ivPlayPause).performClick();
        assertTrue(app.waitFor(5000, () -> {
            later(50);
            return AudioPlayManager.getInstance().isPlaying(url);
        }));
        item.findViewById(R.id.ivPlayPause).performClick();
        assertFalse(AudioPlayManager.getInstance().isPlaying(url));
    }

    @Test
    public void leavingThePublishScreenStopsAPausedVoicePreview() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The publish screen is started directly, with no feed behind it.
        Activity publish = app.start(DynamicPublishActivity.class, null);
        app.click(publish, R.id.llAddVoice);
        record(publish, 2000);
        // The manager's private player is read here because its paused state is not exposed
        // otherwise.
        Field field = AudioPlayManager.class.getDeclaredField("player");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(AudioPlayManager.getInstance());
        app.click(publish, R.id.ivPlayPause);
        assertTrue(app.waitFor(5000, () -> {
            later(50);
            return player.isPlaying();
        }));
        app.click(publish, R.id.ivPlayPause);
        // A preview left paused must not stay paused once the screen is finished and destroyed.
        assertTrue(player.isPaused());
        app.close(publish);
        assertFalse(player.isPaused());
    }

    /** Opens the detail of the square's first post, with the comment lists loaded. */
    private DynamicDetailActivity detail(FragmentActivity main) throws Exception {
        // Tapping the first row's body must start DynamicDetailActivity, which is then run from
        // that same intent.
        row(feed(main, CommunityFragment.class), 0).findViewById(R.id.dynamicItemView).performClick();
        Intent open = app.nextStarted(1000);
        assertEquals(DynamicDetailActivity.class.getName(), open.getComponent().getClassName());
        // The cast holds because the class name was just checked.
        return (DynamicDetailActivity) app.follow(open);
    }

    /**
     * Finds the comment list fragment whose type argument matches; type 0 is the list these tests
     * call newest.
     */
    private static RecyclerView comments(DynamicDetailActivity detail, int type) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof DynamicDetailCommentFragment && f.requireArguments().getInt("type") == type) {
                return f.requireView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no comment list " + type);
    }

    @Test
    public void commentReplyLikeAndDeleteOnPostDetail() throws Exception {
        post(other, "{\"content\":\"说点什么\"}");
        DynamicDetailActivity detail = detail(circle(1));
        RecyclerView newest = comments(detail, 0);

        ((EditText) detail.findViewById(R.id.edtComment)).setText("第一条评论");
        app.click(detail, R.id.ivSend);
        assertTrue(app.waitFor(3000, () -> newest.getAdapter().getItemCount() == 1));
        // The user's own comment offers 删除 in tvProcess.
        assertEquals("删除", ((TextView) row(newest, 0).findViewById(R.id.tvProcess)).getText().toString());

        // Tapping a comment's text makes the next send a reply to it, shown in that row's child
        // list.
        row(newest, 0).findViewById(R.id.tvCommentContent).performClick();
        ((EditText) detail.findViewById(R.id.edtComment)).setText("回复一下");
        app.click(detail, R.id.ivSend);
        assertTrue(app.waitFor(3000, () -> {
            // row is called again each round because the reply rebinds the row.
            RecyclerView replies = row(newest, 0).findViewById(R.id.rvCommentChild);
            return replies.getAdapter() != null && replies.getAdapter().getItemCount() == 1;
        }));

        row(newest, 0).findViewById(R.id.ivCommentLike).performClick();
        assertTrue(app.waitFor(3000, () -> "1".equals(((TextView) row(newest, 0).findViewById(R.id.tvLikeCount)).getText().toString())));

        // The post is checked as its author, on post 1, the only post on this fresh server.
        JsonObject listed = app.api(other, "GET", "/api/v1/tree/hole/comment/list?f_tree_hole_id=1").getAsJsonObject("data")
                .getAsJsonArray("datas").get(0).getAsJsonObject();
        assertEquals("第一条评论", listed.get("content").getAsString());
        assertEquals(1, listed.get("like_count").getAsInt());
        assertEquals("回复一下", listed.getAsJsonArray("comments").get(0).getAsJsonObject().get("content").getAsString());

        // Deleting the comment must empty the list and bring the post's comment_count back to 0.
        row(newest, 0).findViewById(R.id.tvProcess).performClick();
        assertTrue(app.waitFor(3000, () -> newest.getAdapter().getItemCount() == 0));
        assertEquals(0, posts(other, "").get(0).getAsJsonObject().get("comment_count").getAsInt());
    }

    /**
     * Gives the y of the view's top edge in window coordinates, so rows can be compared with the
     * list and the input bar.
     */
    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void commentsUnderAPostWithPhotosAreScrolledIntoView() throws Exception {
        // The fixed 360×640 dp screen makes the visible area known, and the post's two photos take
        // part of it above the comments.
        String base = app.server.url() + "files/";
        // images is a string field holding a JSON array of two URLs, hence the escaped quotes.
        post(other, "{\"content\":\"两张图\",\"images\":\"[\\\"" + base + "x.png\\\",\\\"" + base + "y.png\\\"]\"}");
        for (String text : new String[]{"一", "二", "三"}) {
            // Three comments are sent as form fields, so the newest list must hold 3.
            app.api(me, "POST", "/api/v1/tree/hole/comment", "f_tree_hole_id", "1", "content", text);
        }
        DynamicDetailActivity detail = detail(circle(1));
        RecyclerView newest = comments(detail, 0);
        assertTrue(app.waitFor(3000, () -> newest.getAdapter().getItemCount() == 3));
        View screen = detail.getWindow().getDecorView();
        View input = detail.findViewById(R.id.rlBottom);
        // The drag starts 10 px below the list's top and moves 10 dp up per step.
        float x = screen.getWidth() / 2f, y = top(newest) + 10, step = 10 * detail.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        java.util.Set<Integer> read = new java.util.HashSet<>();
        // Sixty moves 20 ms apart drag 600 dp in all. After each move, every row lying wholly
        // between the list's top and the input bar's top is recorded.
        for (int i = 1; i <= 60; i++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * step, 0));
            app.idle();
            for (int position = 0; position < 3; position++) {
                View row = newest.getLayoutManager().findViewByPosition(position);
                if (row != null && top(row) >= top(newest) && top(row) + row.getHeight() <= top(input)) {
                    read.add(position);
                }
            }
        }
        // The up comes at t + 1220, after the last move at t + 1200.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 1220, MotionEvent.ACTION_UP, x, y - 60 * step, 0));
        // Each of the 3 comments must have been fully visible at some point during the drag.
        assertEquals(3, read.size());
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        post(other, "{\"content\":\"说点什么\"}");
        DynamicDetailActivity detail = detail(circle(1));
        app.click(detail, R.id.ivSend);
        assertTrue(app.toast("无法发布空内容"));
        // The server refuses blank content with the same message, and the post keeps 0 comments.
        assertEquals("无法发布空内容", app.api(me, "POST", "/api/v1/tree/hole/comment",
                "f_tree_hole_id", "1", "content", " ").get("message").getAsString());
        assertEquals(0, posts(me, "").get(0).getAsJsonObject().get("comment_count").getAsInt());
    }

    @Test
    public void authorDeletesOwnPostWhichThenOpensAsGone() throws Exception {
        post(me, "{\"content\":\"我的帖子\"}");
        FragmentActivity main = circle(1);
        RecyclerView square = feed(main, CommunityFragment.class);
        // ivMore opens the post's popup; for one's own post it offers tv_delete, which is
        // confirmed in a dialog.
        row(square, 0).findViewById(R.id.ivMore).performClick();
        popup(R.id.tv_delete);
        assertEquals("确定删除帖子？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
        app.press(R.id.btnConfirm);
        // The row must leave the feed, and the server must list no posts.
        assertTrue(app.waitFor(3000, () -> square.getAdapter().getItemCount() == 0));
        assertEquals(0, posts(me, "").size());

        // Opening post 1 after it is deleted must show the empty state and hide the comment bar.
        DynamicDetailActivity.Companion.startAction(main, 1);
        Activity gone = app.follow(app.nextStarted(1000));
        assertTrue(app.waitFor(3000, () -> gone.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, gone.findViewById(R.id.rlBottom).getVisibility());
    }

    @Test
    public void onlyTheAuthorMayDeleteAPost() throws Exception {
        post(other, "{\"content\":\"别人的帖子\"}");
        FragmentActivity main = circle(1);
        row(feed(main, CommunityFragment.class), 0).findViewById(R.id.ivMore).performClick();
        PopupWindow more = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // For another user's post the popup offers blocking (tv_pingbi), and the server also
        // refuses a delete by anyone but the author.
        assertNotNull(more.getContentView().findViewById(R.id.tv_pingbi));
        assertEquals("只能删除自己的帖子", app.api(me, "DELETE", "/api/v1/tree/hole/1").get("message").getAsString());
        assertEquals(1, posts(me, "").size());
    }

    @Test
    public void blockedPostersLeaveTheFeedAndPostsAreReportedWithAReason() throws Exception {
        Store.User stranger = app.user("13800000003");
        // Because stranger posts first, the square, newest first, shows stranger's post as row 1
        // and other's as row 0.
        post(stranger, "{\"content\":\"举报我\"}");
        post(other, "{\"content\":\"屏蔽我\"}");
        FragmentActivity main = circle(2);
        RecyclerView square = feed(main, CommunityFragment.class);

        row(square, 1).findViewById(R.id.ivMore).performClick();
        popup(R.id.tv_jubao);
        // The reason dialog may appear only after a request, so it is waited for.
        assertTrue(app.waitFor(3000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewReason) != null));
        app.press(R.id.btnConfirm);
        // Confirming with no reason picked is refused with a toast.
        assertTrue(app.toast("请选择举报原因"));
        RecyclerView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewReason);
        // Reason row 1 is 广告营销, which is stored with the report about stranger.
        row(reasons, 1).performClick();
        app.press(R.id.btnConfirm);
        assertTrue(app.waitFor(3000, () -> app.server.store.reports.size() == 1));
        Store.Note report = app.server.store.reports.get(0);
        assertEquals(stranger, report.about);
        assertEquals("广告营销", report.fields.get("reason"));

        row(square, 0).findViewById(R.id.ivMore).performClick();
        // Blocking other removes their post for the signed-in user only: the server still lists
        // both posts to stranger.
        popup(R.id.tv_pingbi);
        app.press(R.id.btnConfirm);
        assertTrue(app.waitFor(5000, () -> {
            later(300);
            return square.getAdapter().getItemCount() == 1;
        }));
        assertEquals(1, posts(me, "").size());
        assertEquals(2, posts(stranger, "").size());
    }

    @Test
    public void revealingOneselfToAnAnonymousPosterSendsThemAMessage() throws Exception {
        // scope 1 posts anonymously, so the row must not show other's nickname.
        post(other, "{\"content\":\"匿名的心事\",\"scope\":1}");
        FragmentActivity main = circle(1);
        View item = row(feed(main, CommunityFragment.class), 0);
        assertFalse(other.nick_name.equals(((TextView) item.findViewById(R.id.tvUserName)).getText().toString()));
        // Tapping the avatar asks whether to reveal oneself; confirming sends other an IM message
        // that names the signed-in user.
        item.findViewById(R.id.ivUserAvatar).performClick();
        app.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        app.press(R.id.btnConfirm);
        // 已公开 confirms the reveal before the message is checked.
        assertTrue(app.toast("已公开"));
        List<IMMessage> received = messagesOf(other.accid);
        assertEquals(1, received.size());
        assertTrue(received.get(0).getContent().contains(me.nick_name));
    }

    /** The IM stand-in's messages held for the account. */
    @SuppressWarnings("unchecked")
    private static List<IMMessage> messagesOf(String accid) throws ReflectiveOperationException {
        // Reads NimServer's static per-account message map; an account with no messages gives an
        // empty list.
        Field stores = NimServer.class.getDeclaredField("stores");
        stores.setAccessible(true);
        List<IMMessage> list = ((Map<String, List<IMMessage>>) stores.get(null)).get(accid);
        return list == null ? new ArrayList<>() : list;
    }

    @Test
    public void postPhotosOpenFullScreen() throws Exception {
        String base = app.server.url() + "files/";
        post(other, "{\"content\":\"两张图\",\"images\":\"[\\\"" + base + "x.png\\\",\\\"" + base + "y.png\\\"]\"}");
        FragmentActivity main = circle(1);
        RecyclerView grid = row(feed(main, CommunityFragment.class), 0).findViewById(R.id.rcv_photo);
        // Tapping the second photo must open the browser on page index 1 of 2, labelled 2/2.
        row(grid, 1).findViewById(R.id.iv_img).performClick();
        Intent open = app.nextStarted(1000);
        assertEquals(DynamicImageBrowserActivity.class.getName(), open.getComponent().getClassName());
        Activity browser = app.follow(open);
        ViewPager pager = browser.findViewById(R.id.imagebrowser_svp_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", ((TextView) browser.findViewById(R.id.tvRightText)).getText().toString());
    }
}
