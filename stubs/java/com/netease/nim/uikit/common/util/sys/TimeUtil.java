// Stand-in for the NetEase UIKit's time helpers.
package com.netease.nim.uikit.common.util.sys;

public class TimeUtil {
    /** Whole seconds, rounded to the nearest. */
    public static long getSecondsByMilliseconds(long milliseconds) {
        return Math.round(milliseconds / 1000.0);
    }
}
