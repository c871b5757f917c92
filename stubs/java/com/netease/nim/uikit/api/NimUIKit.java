// Stand-in for the NetEase UIKit's public entry point.
package com.netease.nim.uikit.api;

import android.content.Context;

import com.netease.nim.uikit.impl.NimUIKitImpl;

public class NimUIKit {
    public static void init(Context context) {
        NimUIKitImpl.init(context);
    }

    public static Context getContext() {
        return NimUIKitImpl.getContext();
    }
}
