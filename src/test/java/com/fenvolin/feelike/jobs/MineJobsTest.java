/*
 * Robolectric tests drive the Mine tab and the screens it opens through AppDriver, which signs a
 * user in, starts activities, follows the intents they start and calls the API of app.server,
 * whose Store the tests read and change directly. Each test reaches a screen either through mine()
 * and open() or by starting it outright, acts through clicks, picker choices, popups and dialogs,
 * then checks both the views and the Store.User record. Helpers drain ToastUtils through
 * reflection, lay out RecyclerViews so rows exist, write PNGs where the picker looks, and pass
 * activity results back to callers by hand with shadowOf(caller).receiveResult.
 */
package com.fenvolin.feelike.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.feelike.AppDriver;
import com.fenvolin.feelike.R;
import com.fenvolin.feelike.activity.MainActivity;
import com.fenvolin.feelike.activity.UserHomeActivity;
import com.fenvolin.feelike.base.FeeLikeApp;
import com.fenvolin.feelike.user.activity.BaseInfoActivity;
import com.fenvolin.feelike.user.activity.EducationVerifyActivity;
import com.fenvolin.feelike.user.activity.IdCardVerifyActivity;
import com.fenvolin.feelike.user.activity.LiveVerifyActivity;
import com.fenvolin.feelike.user.activity.LiveVerifyCaseActivity;
import com.fenvolin.feelike.user.activity.MyCoverActivity;
import com.fenvolin.feelike.user.activity.MyInviteActivity;
import com.fenvolin.feelike.user.activity.MyInviteExchangeLogActivity;
import com.fenvolin.feelike.user.activity.MyInvitePicActivity;
import com.fenvolin.feelike.user.activity.MyPhotoActivity2;
import com.fenvolin.feelike.user.activity.MyPublishActivity;
import com.fenvolin.feelike.user.activity.MyQuestionActivity;
import com.fenvolin.feelike.user.activity.MyQuestionTypeActivity;
import com.fenvolin.feelike.user.activity.MyTagActivity;
import com.fenvolin.feelike.user.activity.SelectTagActivity;
import com.fenvolin.feelike.widget.dialog.CycleWheelView;
import com.google.gson.JsonObject;
import com.mimeren.basemodule.image.select_photo.cropimage.CropImageActivity;
import com.mimeren.basemodule.utils.ToastUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Set;

import javax.imageio.ImageIO;

import apiserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Mine tab: J36 dashboard, J37 basic info, J38 my posts, J39 questions, J40 tags, J41 album and cover, J42 cover
 * verification, J43 identity, J44 education, J45 invite, J58 pick/capture/crop, J59 upload.
 */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    /**
     * Created fresh for each test in setUp and stopped in tearDown; every helper below goes
     * through it.
     */
    private AppDriver app;
    /**
     * The signed-in user's record in the Store: tests set its fields to put the account into a
     * state, and read them back to see what the app saved.
     */
    private Store.User me;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // Signs in before any screen starts, so every screen opened later acts as this user.
        me = app.signIn("13800000001");
        FeeLikeApp.getInstance().initThirdSDK();
        // Called only for its side effect: it empties ToastUtils' set of texts and resets its
        // showing flag, so toasts left from sign-in cannot hold back the ones a test later waits
        // for. The result is ignored.
        toast("");
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so the next test builds its own AppDriver.
        app.stop();
    }

    /** Main ▸ Mine, once the profile has been drawn. */
    private FragmentActivity mine() {
        FragmentActivity main = app.start(MainActivity.class, null);
        ((ViewGroup) main.findViewById(R.id.tabWidget)).getChildAt(3).performClick();
        // Waits until the tab shows the user's nick name, the sign that the profile has loaded;
        // the tests read the tab's counts and tips only after this.
        assertTrue(app.waitFor(5000, () -> ((TextView) main.findViewById(R.id.tvName)).getText().toString().equals(me.nick_name)));
        // Drains, with zero wait, every intent MainActivity started by itself, so the next
        // nextStarted call in a test sees only the screen its own click started.
        while (app.nextStarted(0) != null) {
            // what Main started by itself
        }
        return main;
    }

    /** Taps the view and opens the screen it starts, which must be of the type. */
    private Activity open(Activity from, int id, Class<?> type) throws Exception {
        app.click(from, id);
        // If nothing starts within 2 seconds next is null, and the test fails on the following
        // line.
        Intent next = app.nextStarted(2000);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // follow runs the started screen and returns it, so the test can drive it like any other
        // activity.
        return app.follow(next);
    }

    /**
     * Whether ToastUtils was asked to show the text. The host gives a plain-text toast no view, so ToastUtils never
     * hears that one ended: its set of texts waiting or shown is read and emptied here, and the next one let out.
     */
    @SuppressWarnings("unchecked")
    private boolean toast(String text) {
        // Polls for up to 5 seconds; each round first runs 250 ms of main-looper time so queued
        // toasts and pending replies get a chance to run.
        return app.waitFor(5000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try {
                // The private static members are reached by name; if ToastUtils renames them,
                // every toast check ends in an IllegalStateException.
                Field set = ToastUtils.class.getDeclaredField("mToastSet");
                Field showing = ToastUtils.class.getDeclaredField("mIsShowSerialDialog");
                Method next = ToastUtils.class.getDeclaredMethod("showUIToastCore");
                set.setAccessible(true);
                showing.setAccessible(true);
                next.setAccessible(true);
                // Checked before the clear, since clearing the shared set forgets every text,
                // including the one sought.
                boolean shown = ((Set<String>) set.get(null)).contains(text);
                ((Set<String>) set.get(null)).clear();
                // Resetting the flag and calling showUIToastCore lets ToastUtils move on to
                // whatever it queues next, as if the current toast had ended.
                showing.set(null, false);
                next.invoke(null);
                // A false answer makes waitFor try again after another 250 ms, until the text
                // appears or the 5 seconds run out.
                return shown;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private View popup(int id) {
        // Robolectric records the most recently shown PopupWindow; the assertion fails once it has
        // been dismissed, so call this only while the popup is open.
        PopupWindow popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    private static View row(RecyclerView list, int position) {
        // Lays the list out in a 1080 by 4000 pixel box so the adapter binds view holders; without
        // a layout pass findViewHolderForAdapterPosition gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // A position that was not laid out, such as one past the rows that fit in 4000 pixels,
        // gives a null holder and a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A picture in the device's Pictures folder, where the picker finds it. */
    private static File picture(String name, int color) throws Exception {
        // mkdirs is a no-op when the folder exists, so tests can write several pictures into it.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        BufferedImage image = new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB);
        // Only the top-left pixel gets the color and the rest stays black, so pictures of the same
        // 320 by 320 size still differ in bytes; 0xff0000 and 0x00ff00 give a red and a green
        // corner.
        image.setRGB(0, 0, color);
        File file = new File(dir, name);
        // A later call with the same name overwrites the file.
        ImageIO.write(image, "png", file);
        return file;
    }


    /** Confirms the crop screen the caller opened and hands its answer back to the caller. */
    private String crop(Activity caller) throws Exception {
        // The crop screen must be the next screen started, within 2 seconds, after the caller's
        // pick.
        Intent intent = app.nextStarted(2000);
        assertEquals(CropImageActivity.class.getName(), intent.getComponent().getClassName());
        Activity crop = app.follow(intent);
        View root = crop.getWindow().getDecorView();
        // Draws the whole window once onto an off-screen bitmap of its own size, so the crop
        // screen has gone through a draw pass before its confirm button is pressed.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        // The confirm button is found by its label 确定; if no view has that text, withText returns
        // null and the click throws.
        withText(root, "确定").performClick();
        assertTrue(crop.isFinishing());
        // Hands the crop screen's result code and data to the caller against the intent the caller
        // started.
        shadowOf(caller).receiveResult(intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        app.idle();
        // The path of the cropped file, which tests compare byte for byte with what the server
        // serves.
        return shadowOf(crop).getResultIntent().getStringExtra(CropImageActivity.EXA_IMAGE_PATH);
    }

    private static View withText(View view, String text) {
        // Depth-first in child order, checking the view itself before its children, so the first
        // match wins; contentEquals compares against any CharSequence, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The bytes the server stand-in serves at an address the app got from an upload. */
    private byte[] served(String url) throws Exception {
        // Fails with the URL as message unless it points under the server's files/ path, the form
        // uploaded files get.
        assertTrue(url, url.startsWith(app.server.url() + "files/"));
        // A separate OkHttp client fetches the bytes outside the app, so the check sees what the
        // server actually stored.
        okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute();
        return response.body().bytes();
    }

    private JsonObject data(String method, String path, String... fields) throws Exception {
        // Every call goes out as me; a status other than 0 fails the test with the whole reply as
        // message.
        JsonObject reply = app.api(me, method, path, fields);
        assertEquals(reply.toString(), 0, reply.get("status").getAsInt());
        // Null when data is not a JSON object, so callers that chain get on the result rely on an
        // endpoint that answers with an object.
        return reply.get("data").isJsonObject() ? reply.getAsJsonObject("data") : null;
    }

    // ---------------------------------------------------------------- J36 dashboard

    @Test
    public void dashboardShowsCountsCompletionAndVerificationAndOpensMyHome() throws Exception {
        Store.User other = app.user("13800000002");
        // One visit from other is put straight into the store, which the tab should show as a
        // guest count of 1.
        app.server.store.recordVisit(other, me);
        // me follows other through the API: follow count 1, while other does not follow back, so
        // fans stay 0.
        data("POST", "/api/v1/user/follow/add", "f_to_user_id", String.valueOf(other._id));
        FragmentActivity main = mine();
        // The Mine tab is the fragment tagged fragment3; requireView throws if it has no view yet.
        View tab = main.getSupportFragmentManager().findFragmentByTag("fragment3").requireView();
        assertTrue(app.waitFor(5000, () -> "1".contentEquals(((TextView) tab.findViewById(R.id.tvGuestCount)).getText())));
        assertEquals("1", ((TextView) tab.findViewById(R.id.tvFollowCount)).getText().toString());
        assertEquals("0", ((TextView) tab.findViewById(R.id.tvFansCount)).getText().toString());
        // Any whole percentage passes, since the exact completion depends on which profile fields
        // the new user has.
        assertTrue(((TextView) tab.findViewById(R.id.tvFinishPresent)).getText().toString().matches("资料完成度 \\d+%"));
        // A fresh user has neither verification, which is the case this tip belongs to.
        assertEquals("完成身份和学历认证即可开始交友", ((TextView) tab.findViewById(R.id.tvFinishTips)).getText().toString());

        Activity home = open(main, R.id.ivUserAvatar, UserHomeActivity.class);
        // 0 is the default, so a missing userId extra fails the comparison.
        assertEquals(me._id, home.getIntent().getIntExtra("userId", 0));
    }

    @Test
    public void dashboardFollowsTheReviewOfVerifications() throws Exception {
        // Status fields are set on the Store record directly, before Mine loads them.
        me.id_card_certification = 1;
        me.academic_accreditation = 3;
        FragmentActivity main = mine();
        assertTrue(app.waitFor(5000, () -> "身份和学历认证审核中".contentEquals(((TextView) main.findViewById(R.id.tvFinishTips)).getText())));
        me.academic_accreditation = 1;
        me.life_license_certification = 3;
        // A fresh MainActivity makes the tab load the changed record; with education at 1 and
        // cover at 3 the tip moves to the cover text.
        FragmentActivity again = mine();
        assertTrue(app.waitFor(5000, () -> "封面照审核中".contentEquals(((TextView) again.findViewById(R.id.tvFinishTips)).getText())));
    }

    // ---------------------------------------------------------------- J37 basic info

    @Test
    public void basicInfoIsEditedWithTheOptionListsAndSaved() throws Exception {
        Activity info = open(mine(), R.id.tvBaseInfo, BaseInfoActivity.class);
        ((EditText) info.findViewById(R.id.edtNickName)).setText("小明");
        ((EditText) info.findViewById(R.id.edtIntroduce)).setText("喜欢爬山");
        // Each option row opens a wheel popup; choose confirms whatever the wheel has selected
        // once loaded.
        app.click(info, R.id.tvHeight);
        choose();
        app.click(info, R.id.tvConstellation);
        choose();
        // The right-hand bar text saves and closes the screen.
        app.click(info, R.id.tvBarRightText);
        assertTrue(app.waitFor(5000, info::isFinishing));
        assertTrue(toast("保存成功"));
        assertEquals("小明", me.nick_name);
        assertEquals("喜欢爬山", me.introduce_oneself_to);
        // The stored height must equal the shown text without its cm suffix: a shown 170cm needs
        // me.height to be 170.
        assertEquals(((TextView) info.findViewById(R.id.tvHeight)).getText().toString(), me.height + "cm");
        assertEquals(((TextView) info.findViewById(R.id.tvConstellation)).getText().toString(), me.constellation);
    }

    /** Confirms the option wheel once its list has loaded. */
    private void choose() {
        // The wheel's selection stays below 0 until its list has loaded; popup() runs on every
        // poll and fails the test if the popup has closed.
        assertTrue(app.waitFor(5000, () -> ((CycleWheelView) popup(R.id.cwv_data)).getSelection() >= 0));
        popup(R.id.tv_confirm).performClick();
        app.idle();
    }

    // ---------------------------------------------------------------- J38 my posts

    @Test
    public void myPostsListOnlyMine() throws Exception {
        Store.User other = app.user("13800000002");
        data("POST", "/api/v1/tree/hole", "{\"content\":\"我的帖子\"}");
        // Checked with app.api because data() always sends as me.
        assertEquals(0, app.api(other, "POST", "/api/v1/tree/hole", "{\"content\":\"别人的\"}").get("status").getAsInt());
        Activity posts = open(mine(), R.id.llMyPublish, MyPublishActivity.class);
        RecyclerView list = posts.findViewById(R.id.recyclerViewCircle);
        // Exactly one row means the other user's post is left out.
        assertTrue(app.waitFor(5000, () -> list.getAdapter().getItemCount() == 1));
        assertNotNull(withText(row(list, 0), "我的帖子"));
    }
    // ---------------------------------------------------------------- J39 questions

    @Test
    public void questionsArePickedTypedAndSubmitted() throws Exception {
        Activity questions = open(mine(), R.id.llMyQuestion, MyQuestionActivity.class);
        EditText one = questions.findViewById(R.id.edtQuestionOne);
        app.settle();
        // The random button is tapped again on each poll until the first question gets text, so an
        // early tap before the question list has loaded does not fail the test.
        assertTrue(app.waitFor(5000, () -> {
            app.click(questions, R.id.tvRandomOne);
            return one.length() > 0;
        }));
        ((EditText) questions.findViewById(R.id.edtQuestionTwo)).setText("你最喜欢哪本书？");
        Activity types = open(questions, R.id.ll_questin_type, MyQuestionTypeActivity.class);
        RecyclerView list = types.findViewById(R.id.recyclerView);
        // At least two rows are needed because row 1 is tapped.
        assertTrue(app.waitFor(5000, () -> list.getAdapter().getItemCount() > 1));
        row(list, 1).performClick();
        app.click(types, R.id.btnSave);
        // The type screen finished on save; its choice reaches the question screen only once the
        // result is handed back.
        answer(questions, types);
        app.click(questions, R.id.btnSubmit);
        assertTrue(app.waitFor(5000, questions::isFinishing));
        assertEquals(2, me.questions.size());
        assertEquals(one.getText().toString(), me.questions.get(0).content);
        // The type expected from row 1 of the type list.
        assertEquals("学生", me.question_type);
    }

    @Test
    public void questionLimitsNeedVerificationAndUnsavedEditsAreConfirmed() throws Exception {
        // Seeds a saved first question, so the screen starts with text and the later check shows
        // an abandoned edit changed nothing.
        data("PUT", "/api/v1/user/question", "question1", "你的家乡在哪？");
        Activity questions = open(mine(), R.id.llMyQuestion, MyQuestionActivity.class);
        EditText one = questions.findViewById(R.id.edtQuestionOne);
        assertTrue(app.waitFor(5000, () -> one.length() > 0));
        app.click(questions, R.id.ivSwitch);
        assertTrue(message().contains("您尚未认证，暂不具备该权限"));
        // Dismisses the permission dialog; the switch must stay off afterwards.
        app.press(R.id.btnConfirm);
        assertFalse(questions.findViewById(R.id.ivSwitch).isSelected());

        one.setText("改过的问题");
        app.click(questions, R.id.ivBack);
        // Leaving with an unsaved edit asks for confirmation before the screen closes.
        assertTrue(message().contains("是否要放弃修改试题"));
        app.press(R.id.btnConfirm);
        assertTrue(questions.isFinishing());
        // The edited text never reached the server, so the seeded question is still stored.
        assertEquals("你的家乡在哪？", me.questions.get(0).content);
    }

    /** Hands the answer of the screen the caller started for a result back to the caller. */
    private void answer(Activity caller, Activity callee) {
        // The callee must already be finishing, else it has no final result to hand back.
        assertTrue(callee.isFinishing());
        // The callee's own start intent is passed as the request, so it has to match the one the
        // caller started for a result.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        app.idle();
    }

    /** The latest dialog's message, or "" when it has none. */
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Looks only for a view with id tvMessage; a dialog built without one also gives "".
        TextView message = dialog == null ? null : dialog.findViewById(R.id.tvMessage);
        return message == null ? "" : message.getText().toString();
    }

    // ---------------------------------------------------------------- J40 tags

    @Test
    public void interestTagsAreAddedOnceAndSaved() throws Exception {
        Activity tags = open(mine(), R.id.llTag, MyTagActivity.class);
        RecyclerView types = tags.findViewById(R.id.recyclerView);
        assertTrue(app.waitFor(5000, () -> types.getAdapter().getItemCount() > 0));
        // Row 0 is the first tag type; tapping it opens the tag picker, whose class is checked
        // after it starts.
        row(types, 0).performClick();
        Activity select = app.follow(app.nextStarted(2000));
        assertEquals(SelectTagActivity.class, select.getClass());
        EditText edit = select.findViewById(R.id.edtTag);
        edit.setText("攀岩");
        app.click(select, R.id.btnAddTag);
        // The same text again, to be refused as a duplicate.
        edit.setText("攀岩");
        // Without this wait the throttled add button would ignore the second tap and no duplicate
        // toast would appear.
        later();
        app.click(select, R.id.btnAddTag);
        assertTrue(toast("标签已存在"));
        app.click(select, R.id.btnSubmit);
        assertTrue(app.waitFor(5000, select::isFinishing));
        // Exactly one label: the duplicate was not added and submit saved the first one.
        assertEquals(1, me.labels.size());
        assertEquals("攀岩", me.labels.get(0).content);
    }

    // ---------------------------------------------------------------- J41 album and cover, J59 upload

    @Test
    public void albumPhotosArePickedUploadedAndDeletedByLongPress() throws Exception {
        // Two pictures with different bytes, so the first served photo can be matched to either
        // one.
        byte[] a = Files.readAllBytes(picture("a.png", 0xff0000).toPath());
        byte[] b = Files.readAllBytes(picture("b.png", 0x00ff00).toPath());
        Activity album = open(mine(), R.id.llPhoto, MyPhotoActivity2.class);
        // iv5 showing is taken as the sign the empty album has loaded; it is the slot tapped to
        // add photos.
        assertTrue(app.waitFor(5000, () -> album.findViewById(R.id.iv5).getVisibility() == View.VISIBLE));
        app.click(album, R.id.iv5);
        app.pick(1, 2);
        // Uploads may take longer than other requests, hence the 8-second wait until a second
        // thumbnail shows.
        assertTrue(app.waitFor(8000, () -> album.findViewById(R.id.iv2).getVisibility() == View.VISIBLE));
        assertEquals(2, me.album.size());
        byte[] first = served(me.album.get(0).content);
        // Either picture may land first, since the order of the two uploads is not fixed.
        assertTrue(java.util.Arrays.equals(a, first) || java.util.Arrays.equals(b, first));

        album.findViewById(R.id.iv1).performLongClick();
        popup(R.id.tvDelete).performClick();
        assertTrue(app.waitFor(5000, () -> me.album.size() == 1));
        // The toast is checked after the store shrinks to one photo.
        assertTrue(toast("操作成功"));
    }

    @Test
    public void longPressDeletesThePhotoDrawnInTheThumbnailOfAFullAlbum() throws Exception {
        // Five photos added through the API fill the album's thumbnails before the screen opens.
        for (int i = 0; i < 5; i++) {
            data("POST", "/api/v1/user/photo", "photo_url", app.server.url() + "files/" + i);
        }
        // iv1 is expected to draw the second album entry, so that record is the one the long press
        // must remove.
        Store.Photo second = me.album.get(1);
        Activity album = open(mine(), R.id.llPhoto, MyPhotoActivity2.class);
        // tvPhotoType showing is taken as the sign the album has loaded.
        assertTrue(app.waitFor(5000, () -> album.findViewById(R.id.tvPhotoType).getVisibility() == View.VISIBLE));
        album.findViewById(R.id.iv1).performLongClick();
        popup(R.id.tvDelete).performClick();
        assertTrue(app.waitFor(5000, () -> me.album.size() == 4));
        assertFalse(me.album.contains(second));
    }

    @Test
    public void albumHoldsAtMostSixPhotosWithTheCover() throws Exception {
        // An approved cover plus the four photos below gives 5 entries, leaving room for one more
        // out of 6.
        data("POST", "/api/v1/user/auth/life", "life_url", app.server.url() + "files/cover");
        app.server.store.review(me._id, "life", true, null);
        for (int i = 0; i < 4; i++) {
            data("POST", "/api/v1/user/photo", "photo_url", app.server.url() + "files/" + i);
        }
        picture("a.png", 1);
        picture("b.png", 2);
        Activity album = open(mine(), R.id.llPhoto, MyPhotoActivity2.class);
        assertTrue(app.waitFor(5000, () -> album.findViewById(R.id.iv4).getVisibility() == View.VISIBLE));
        app.click(album, R.id.iv5);
        app.pick(1, 2);
        // With one free slot, picking two is refused with a toast read from Robolectric's toast
        // record, and only one picture goes on.
        assertTrue(ShadowToast.showedToast("最多选择1张图片"));
        assertTrue(app.waitFor(8000, () -> me.album.size() == 6));
        // The server itself refuses a seventh photo, whatever the app allows.
        JsonObject seventh = app.api(me, "POST", "/api/v1/user/photo", "photo_url", app.server.url() + "files/7");
        assertEquals("最多支持6张照片", seventh.get("message").getAsString());
    }

    @Test
    public void coverIsCroppedSubmittedForReviewAndAFailedReviewWithdrawn() throws Exception {
        picture("cover.png", 3);
        Activity album = open(mine(), R.id.llPhoto, MyPhotoActivity2.class);
        TextView state = album.findViewById(R.id.tvPhotoType);
        // With no cover yet, the state label offers to upload one.
        assertTrue(app.waitFor(5000, () -> "上传封面照".contentEquals(state.getText())));
        app.click(album, R.id.rlPhoto);
        app.pick(1);
        // The returned path is kept to compare with the stored cover once it is approved.
        String cropped = crop(album);
        assertTrue(toast("已提交审核"));
        assertTrue(app.waitFor(5000, () -> "审核中".contentEquals(state.getText())));
        // 3 is the cover status right after a submission.
        assertEquals(3, me.life_license_certification);
        app.server.store.review(me._id, "life", true, null);
        // After approval the cropped cover is the first album entry, byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(cropped).toPath()), served(me.album.get(0).content));

        data("POST", "/api/v1/user/auth/life", "life_url", app.server.url() + "files/new");
        // A newer cover is submitted and refused with a reason, so the reopened screen meets a
        // failed review.
        app.server.store.review(me._id, "life", false, "不清晰");
        // The old album screen is closed so the reopened one loads the refused state afresh.
        app.close(album);
        Activity again = open(mine(), R.id.llPhoto, MyPhotoActivity2.class);
        assertTrue(app.waitFor(5000, () -> message().startsWith("您的封面照审核未通过")));
        app.press(R.id.btnConfirm);
        assertEquals(View.VISIBLE, again.findViewById(R.id.ivIsMain).getVisibility());
        again.findViewById(R.id.rlPhoto).performLongClick();
        // The popup entry that withdraws the failed review; the following dialog confirms it.
        popup(R.id.tvReplaceAuth).performClick();
        app.idle();
        app.press(R.id.btnConfirm);
        assertTrue(toast("操作成功"));
        // Once withdrawn, the cover record reads status 1 again.
        assertEquals(1, data("GET", "/api/v1/user/auth/life").get("certification_status").getAsInt());

        Activity cover = open(again, R.id.tvBarRightText, MyCoverActivity.class);
        // userCord showing is taken as the sign the cover screen has loaded.
        assertTrue(app.waitFor(5000, () -> cover.findViewById(R.id.userCord).getVisibility() == View.VISIBLE));
    }

    // ---------------------------------------------------------------- J42 cover verification, J58 pick/capture/crop

    @Test
    public void coverPhotoIsPickedCroppedAndSubmittedForReview() throws Exception {
        // With identity and education both at 1, the same Mine row opens the cover screen instead
        // of the identity screen.
        me.id_card_certification = 1;
        me.academic_accreditation = 1;
        picture("me.png", 4);
        Activity verify = open(mine(), R.id.llIdentify, LiveVerifyActivity.class);
        app.click(verify, R.id.ivBack);
        // Leaving the cover screen first shows a hint dialog; confirming it keeps the screen open.
        assertTrue(message().startsWith("完成封面照即可被推荐给其他用户"));
        app.press(R.id.btnConfirm);
        assertFalse(verify.isFinishing());
        // Opens the example screen, then goes on driving verify.
        open(verify, R.id.tvBarRightText, LiveVerifyCaseActivity.class);

        app.click(verify, R.id.rlPhoto);
        app.pick(1);
        String cropped = crop(verify);
        app.click(verify, R.id.btnNext);
        // Finishing the screen is the sign the upload and submission completed.
        assertTrue(app.waitFor(8000, verify::isFinishing));
        assertTrue(toast("已提交审核"));
        assertEquals(3, me.life_license_certification);
        JsonObject life = data("GET", "/api/v1/user/auth/life");
        // The server's record of the cover must hold exactly the cropped bytes.
        assertArrayEquals(Files.readAllBytes(new File(cropped).toPath()), served(life.get("content").getAsString()));
    }

    @Test
    public void photoIsCapturedWithTheCameraAndCropped() throws Exception {
        Activity verify = app.start(LiveVerifyActivity.class, null);
        app.click(verify, R.id.rlPhoto);
        // The album picker started from the photo area.
        Activity album = app.follow(app.nextStarted(2000));
        // Row 0 of the picker's grid is the camera entry: tapping it starts a capture intent.
        row(album.findViewById(com.yanzhenjie.album.R.id.recycler_view), 0).performClick();
        Intent capture = app.nextStarted(2000);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The test plays the camera by writing a black 320 by 320 PNG to the URI the app asked the
        // camera to fill.
        try (OutputStream out = album.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            ImageIO.write(new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB), "png", out);
        }
        // An empty result intent is enough, since the picture is already at the output URI.
        shadowOf(album).receiveResult(capture, Activity.RESULT_OK, new Intent());
        app.idle();
        // The picker hands on to the crop screen, whose answer goes back to verify.
        crop(verify);
        assertEquals("重新上传", ((TextView) verify.findViewById(R.id.tvPhotoType)).getText().toString());
        // Once a cropped photo is in place, the label turns to re-upload and the next button is
        // enabled.
        assertTrue(verify.findViewById(R.id.btnNext).isEnabled());
    }

    // ---------------------------------------------------------------- J43 identity

    @Test
    public void identityIsCheckedFromNameAndNumberThenEducationIsNext() throws Exception {
        // For a fresh user the Mine row opens the identity screen.
        Activity id = open(mine(), R.id.llIdentify, IdCardVerifyActivity.class);
        app.settle();
        EditText number = id.findViewById(R.id.edtIdCardNumber);
        ((EditText) id.findViewById(R.id.edtName)).setText("张三");
        number.setText("11010519491231002");
        // A 17-character number keeps the next button disabled.
        assertFalse(id.findViewById(R.id.btnNext).isEnabled());
        // The 18-character number ending in X is expected to pass the server's check.
        number.setText("11010519491231002X");
        app.click(id, R.id.btnNext);
        // Up to 5 seconds for the check to answer and the education screen to start.
        Intent next = app.nextStarted(5000);
        assertEquals(EducationVerifyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, me.id_card_certification);
    }

    @Test
    public void identityCheckRefusesAWrongNumberAndAMissingName() throws Exception {
        Activity id = app.start(IdCardVerifyActivity.class, null);
        app.settle();
        ((EditText) id.findViewById(R.id.edtIdCardNumber)).setText("110105194912310021");
        app.click(id, R.id.btnNext);
        // With no name, the screen answers with a prompt for the name.
        assertTrue(toast("请输入姓名"));
        ((EditText) id.findViewById(R.id.edtName)).setText("张三");
        // Lets the throttled next button take a second tap.
        later();
        app.click(id, R.id.btnNext);
        assertTrue(toast("身份校验未通过"));
        // A refused check leaves identity status 2, and no screen follows.
        assertEquals(2, me.id_card_certification);
        assertEquals(null, app.nextStarted(300));
    }

    /** Lets a throttled button take a click again. */
    private static void later() {
        // Runs 1100 ms of main-looper time, enough for the throttled buttons these tests tap
        // twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }


    // ---------------------------------------------------------------- J44 education

    @Test
    public void educationIsSubmittedWithDegreeSchoolAndPhoto() throws Exception {
        byte[] photo = Files.readAllBytes(picture("diploma.png", 5).toPath());
        Activity edu = app.start(EducationVerifyActivity.class, null);
        app.settle();
        app.click(edu, R.id.tvEducation);
        // Confirms the education wheel with whatever it selected.
        popup(R.id.tv_confirm).performClick();
        app.idle();
        ((EditText) edu.findViewById(R.id.edtSchool)).setText("复旦大学");
        // Degree and school alone are not enough: the button waits for a photo.
        assertFalse(edu.findViewById(R.id.btnNext).isEnabled());
        app.click(edu, R.id.rlCamera);
        app.pick(1);
        assertTrue(edu.findViewById(R.id.btnNext).isEnabled());
        app.click(edu, R.id.btnNext);
        // Finishing is the sign the photo upload and submission completed.
        assertTrue(app.waitFor(8000, edu::isFinishing));
        assertEquals(3, me.academic_accreditation);
        JsonObject submitted = data("GET", "/api/v1/user/auth/education");
        assertEquals("复旦大学", submitted.get("school").getAsString());
        assertArrayEquals(photo, served(submitted.get("content").getAsString()));
        // Approval copies the submitted school onto the user record.
        app.server.store.review(me._id, "education", true, null);
        assertEquals("复旦大学", me.school);
    }

    @Test
    public void skippingEducationWithoutACalendarAppStaysWithAHint() throws Exception {
        Activity edu = app.start(EducationVerifyActivity.class, null);
        app.click(edu, R.id.tvSkip);
        // With checkActivities on, Robolectric throws when an intent resolves to no activity, as
        // the calendar intent here does after confirming.
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        app.press(R.id.btnConfirm);
        assertTrue(toast("暂未适配您的机型，如果想要添加日历提醒，请手动添加"));
        // The screen stays open, showing the hint instead.
        assertFalse(edu.isFinishing());
    }

    // ---------------------------------------------------------------- J45 invite

    @Test
    public void inviteShareFailsWithoutWechatAndTheQrPosterIsSaved() throws Exception {
        // Storage write permission is granted so the poster can be saved.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity invite = open(mine(), R.id.llMyinvite, MyInviteActivity.class);
        // A new user has invited 0 people.
        assertTrue(app.waitFor(5000, () -> "0人".contentEquals(((TextView) invite.findViewById(R.id.tv_invite_num)).getText())));
        app.click(invite, R.id.btnInite);
        // Sharing to friends fails because the share app is absent from the device.
        ShadowDialog.getLatestDialog().findViewById(R.id.iconTwoShareFriend).performClick();
        assertTrue(toast("分享失败，请重试"));

        // Lets the throttled invite button take a second tap.
        later();
        app.click(invite, R.id.btnInite);
        app.press(R.id.iconSave);
        Intent next = app.nextStarted(2000);
        assertEquals(MyInvitePicActivity.class.getName(), next.getComponent().getClassName());
        // The share link must start with the store's invite URL.
        assertTrue(next.getStringExtra("shareUrl").startsWith(app.server.store.inviteUrl));
        Activity poster = app.follow(next);
        // 600 ms lets the poster screen save its picture and finish by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(poster.isFinishing());
        assertTrue(toast("保存图片成功"));
    }

    @Test
    public void inviteRewardIsExchangedOnlyWhileThereIsABalance() throws Exception {
        // Reads me's invite code from the server.
        String code = data("GET", "/api/v1/user/invite/info").get("invite_code").getAsString();
        app.api(me, "GET", "/api/v1/user/login/sms/code?phone=13900000009");
        // A new user signs up with me's invite code, making me the inviter.
        data("POST", "/api/v1/user/login", "phone", "13900000009", "sms_code", app.server.store.lastCode("13900000009"), "invite_code", code);
        // The invitee's identity is marked verified directly in the store, which is expected to
        // give me a balance to exchange.
        app.server.store.userByPhone("13900000009").id_card_certification = 1;
        Activity invite = open(mine(), R.id.llMyinvite, MyInviteActivity.class);
        Activity log = open(invite, R.id.btnExchange, MyInviteExchangeLogActivity.class);
        View exchange = log.findViewById(R.id.btnExchange);
        assertTrue(app.waitFor(5000, exchange::isEnabled));
        // The balance shown for one verified invitee.
        assertEquals("10", ((TextView) log.findViewById(R.id.tv_invite_money)).getText().toString());
        app.click(log, R.id.btnExchange);
        assertTrue(toast("已兑换成功\n请留意系统消息"));
        // After the exchange the button disables, since no balance is left.
        assertTrue(app.waitFor(5000, () -> !exchange.isEnabled()));
        // Exactly one exchange is recorded on the server.
        assertEquals(1, app.server.store.exchanges.size());
    }
}
