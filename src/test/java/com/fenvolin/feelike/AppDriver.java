package com.fenvolin.feelike;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.album.app.album.AlbumActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import apiserver.Store;

import com.fenvolin.feelike.been.LoginResult;
import com.fenvolin.feelike.been.UserInfoManager;
import com.fenvolin.feelike.net.BaseResult;
import com.fenvolin.feelike.user.bean.UserInfoResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.nimlib.sdk.NimServer;

import java.lang.reflect.Field;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as its host does: the API server stand-in on a free port, activities started from the intents
 * the app sends, the main looper run while background work (timers, HTTP) finishes.
 */
public class AppDriver {

    public final ApiServer server = new ApiServer();
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    public AppDriver() throws IOException {
        System.setProperty("feelike.api.prod", server.start(0));
        forgetUser();
        NimServer.reset();
        // Screens of earlier tests still listen on the event bus, and ToastUtils keeps their toasts: start both afresh.
        try {
            Field bus = com.mimeren.basemodule.RxBus.class.getDeclaredField("bus");
            bus.setAccessible(true);
            bus.set(com.mimeren.basemodule.RxBus.getInstance(), com.jakewharton.rxrelay2.PublishRelay.create().toSerialized());
            Class<?> toasts = com.mimeren.basemodule.utils.ToastUtils.class;
            for (String field : new String[]{"mToastSet", "mToastQueue"}) {
                Field f = toasts.getDeclaredField(field);
                f.setAccessible(true);
                ((java.util.Collection<?>) f.get(null)).clear();
            }
            Field showing = toasts.getDeclaredField("mIsShowSerialDialog");
            showing.setAccessible(true);
            showing.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A user past the first launch and the agreement, with basic info, as the server stand-in knows them. */
    public Store.User user(String phone) {
        Store.User u = server.store.userByPhone(phone);
        if (u == null) {
            u = server.store.newUser(phone);
            u.basic_info_status = 1;
        }
        UserInfoManager.getInstance().cleanFirst();
        UserInfoManager.getInstance().cleanFirstPricy();
        UserInfoManager.getInstance().setAgree(true);
        return u;
    }

    /** Logs the phone's user in through the server's SMS login, and stores the login as the app does. */
    public Store.User signIn(String phone) throws IOException {
        Store.User u = user(phone);
        OkHttpClient http = new OkHttpClient();
        http.newCall(new Request.Builder().url(server.url() + "api/v1/user/login/sms/code?phone=" + phone).build()).execute().close();
        FormBody form = new FormBody.Builder().add("phone", phone).add("sms_code", server.store.lastCode(phone)).build();
        LoginResult login = data(http.newCall(new Request.Builder().url(server.url() + "api/v1/user/login").post(form).build()),
                new TypeToken<BaseResult<LoginResult>>() {});
        UserInfoManager.getInstance().saveToken(login.getToken());
        UserInfoManager.getInstance().saveImInfo(login.getIm().getAccid(), login.getIm().getAccid_token());
        UserInfoManager.getInstance().saveUserInfo(data(http.newCall(new Request.Builder().url(server.url() + "api/v1/user/info")
                .header("Authorization", "Bearer " + login.getToken()).build()), new TypeToken<BaseResult<UserInfoResult>>() {}));
        return u;
    }

    private static <T> T data(Call call, TypeToken<BaseResult<T>> type) throws IOException {
        try (Response response = call.execute()) {
            BaseResult<T> result = new Gson().fromJson(response.body().string(), type.getType());
            return result.getData();
        }
    }

    public void stop() {
        server.stop();
        System.clearProperty("feelike.api.prod");
    }

    public <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Leaves the screen as a user going back does: it finishes and is paused, stopped and destroyed. */
    public void close(Activity activity) {
        activity.finish();
        controllers.remove(activity).pause().stop().destroy();
        idle();
    }

    /** Starts the activity the app asked for last, with the app's own intent. */
    @SuppressWarnings("unchecked")
    public Activity follow(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** The next activity the app started, waiting up to timeoutMs of real time for it; null if none. */
    public Intent nextStarted(long timeoutMs) {
        return waitFor(timeoutMs, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null)
                ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() : null;
    }

    /** Runs the main looper until the condition holds or timeoutMs of real time pass. */
    public boolean waitFor(long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /**
     * Robolectric gives each test a new application and new preferences, but singletons keep what an earlier test
     * loaded: lets UserInfoManager read this test's state again.
     */
    public static void forgetUser() {
        UserInfoManager manager = UserInfoManager.getInstance();
        for (String field : new String[]{"isInit", "myInfo", "token", "accId", "accToken", "isLoading"}) {
            try {
                Field f = UserInfoManager.class.getDeclaredField(field);
                f.setAccessible(true);
                f.set(manager, f.getType() == boolean.class ? (Object) false : null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the app's requests to the server are all answered and handled (up to 10 s). */
    public void settle() {
        int seen = -1;
        int quiet = 0;
        long end = System.currentTimeMillis() + 10000;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return;
            }
            quiet = server.busy.get() == 0 && server.calls.get() == seen ? quiet + 1 : 0;
            seen = server.calls.get();
        }
        idle();
    }

    public void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("not on screen: " + activity.getResources().getResourceEntryName(id), view.isShown());
        view.performClick();
        idle();
    }

    /** Presses the button of the dialog shown last, which must be on screen. */
    public void press(int button) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View view = dialog.findViewById(button);
        assertTrue(view.isShown());
        view.performClick();
        idle();
    }

    /** In the album picker the app opened, checks the tiles at the positions (the camera tile is 0) and finishes. */
    public Activity pick(int... positions) throws ClassNotFoundException {
        Intent intent = nextStarted(2000);
        assertEquals(AlbumActivity.class.getName(), intent.getComponent().getClassName());
        Activity album = follow(intent);
        RecyclerView grid = album.findViewById(com.yanzhenjie.album.R.id.recycler_view);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        for (int position : positions) {
            ((ViewGroup) grid.findViewHolderForAdapterPosition(position).itemView).getChildAt(1).performClick();
            idle();
        }
        if (!album.isFinishing()) {
            click(album, com.yanzhenjie.album.R.id.btn_finish);
        }
        return album;
    }

    /** Saves the activity's window as target/screens/NN-Name.png. */
    public File screenshot(Activity activity, int index) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", String.format("%02d-%s.png", index, activity.getClass().getSimpleName()));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Calls the server stand-in as the user (with a new login token of theirs). fields are name, value pairs sent as a
     * form, or one JSON object sent as the body. Answers the whole reply: status, message, data.
     */
    public com.google.gson.JsonObject api(Store.User as, String method, String path, String... fields) throws IOException {
        okhttp3.RequestBody body = null;
        if (fields.length == 1) {
            body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), fields[0]);
        } else if (fields.length > 0 || !method.equals("GET") && !method.equals("DELETE")) {
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 0; i + 1 < fields.length; i += 2) {
                form.add(fields[i], fields[i + 1]);
            }
            body = form.build();
        }
        Request request = new Request.Builder().url(server.url() + path.substring(1)).method(method, body)
                .header("Authorization", "Bearer " + server.store.login(as)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return com.google.gson.JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** WeChat answering the app's SendAuth request with an authorisation code: it opens the app's callback screen. */
    public Activity wechatAnswers(String code) throws ClassNotFoundException {
        com.tencent.mm.opensdk.modelmsg.SendAuth.Resp resp = new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp();
        resp.errCode = com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        android.os.Bundle bundle = new android.os.Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        com.tencent.mm.opensdk.channel.MMessageActV2.Args args = new com.tencent.mm.opensdk.channel.MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        com.tencent.mm.opensdk.channel.MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        return follow(nextStarted(1000));
    }

    /**
     * Waits for ToastUtils to show a toast with the text (plain, or the icon toast's tvMsg). The host never takes a
     * shown toast's view away, which is what lets ToastUtils show the next one in its queue, so each toast already
     * shown is ended here. The host's text toasts have no view (its SDK keeps them in the system) and are never
     * reported hidden, so ToastUtils waits at them with the text taken on: that counts as shown too.
     */
    public boolean toast(String text) {
        return waitFor(3000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            android.widget.Toast latest = org.robolectric.shadows.ShadowToast.getLatestToast();
            android.widget.TextView message = latest == null || latest.getView() == null ? null
                    : latest.getView().findViewById(com.mimeren.basemodule.R.id.tvMsg);
            if (text.equals(message != null ? message.getText().toString()
                    : org.robolectric.shadows.ShadowToast.getTextOfLatestToast())) {
                return true;
            }
            try {
                Field taken = com.mimeren.basemodule.utils.ToastUtils.class.getDeclaredField("mToastSet");
                taken.setAccessible(true);
                if (((java.util.Set<?>) taken.get(null)).remove(text)) {
                    return true;
                }
                Field showing = com.mimeren.basemodule.utils.ToastUtils.class.getDeclaredField("mIsShowSerialDialog");
                showing.setAccessible(true);
                showing.set(null, false);
                java.lang.reflect.Method next = com.mimeren.basemodule.utils.ToastUtils.class.getDeclaredMethod("showUIToastCore");
                next.setAccessible(true);
                next.invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return false;
        });
    }
}
