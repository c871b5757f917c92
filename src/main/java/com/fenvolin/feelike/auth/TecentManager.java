/*
 * Keeps one process-wide WeChat API object. init builds it from the application context and
 * registers the app id. Until init has run, getManager throws, and calling init again replaces the
 * instance.
 */
package com.fenvolin.feelike.auth;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * <pre>
 * desc   : 腾讯 授权 管理
 * </pre>
 */

public class TecentManager {

    private IWXAPI mWeChat;

    private static TecentManager manager;

    public static void init(Context context) {
        // Only the application context is passed on, so the manager never holds an activity.
        manager = new TecentManager(context.getApplicationContext());
    }
    private TecentManager(Context context) {
        initWeChat(context);
    }

    void initWeChat(Context context) {
        mWeChat = WXAPIFactory.createWXAPI(context, null);
        mWeChat.registerApp("YOUR_WECHAT_APP_ID");
    }

    public IWXAPI getWeChat() {
        return mWeChat;
    }

    public static TecentManager getManager() {
        if (manager == null)
            throw new RuntimeException("please invoke TecentManager.init(app) before use this method");

        return manager;
    }

}
