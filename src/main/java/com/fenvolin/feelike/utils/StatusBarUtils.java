package com.fenvolin.feelike.utils;

import android.content.Context;

/**
 * <pre>
 * desc   : 状态栏
 * </pre>
 */
public class StatusBarUtils {

    /**
     * In px; 0 when the system does not say.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
