// Stand-in for the NetEase UIKit's implementation: holds the application context and the options.
package com.netease.nim.uikit.impl;

import android.content.Context;

import com.netease.nim.uikit.api.UIKitOptions;

public class NimUIKitImpl {
    private static Context context;
    private static final UIKitOptions options = new UIKitOptions();

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static UIKitOptions getOptions() {
        return options;
    }
}
