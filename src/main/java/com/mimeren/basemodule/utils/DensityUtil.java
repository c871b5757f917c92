package com.mimeren.basemodule.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp to px and the window size in px.
 */
public class DensityUtil {

    /**
     * Rounded to the nearest pixel, at the screen density.
     */
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
