// Stand-in for the NetEase IM SDK's entry point: init and service lookup over the in-process NimServer.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();

    /** A non-null loginInfo logs in automatically, as a stored session would. */
    public static void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        NimServer.init(context, options);
        if (loginInfo != null) {
            NimServer.login(loginInfo, null);
        }
    }

    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            try {
                service = clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("no IM service " + clazz.getName(), e);
            }
            services.put(clazz, service);
        }
        return clazz.cast(service);
    }

    public static StatusCode getStatus() {
        return NimServer.getStatus();
    }
}
