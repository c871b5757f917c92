package com.fenvolin.feelike.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenvolin.feelike.base.BadgeIntentService;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * <pre>
 * desc   : 桌面角标
 * </pre>
 * Xiaomi launchers show the count only through a notification, which BadgeIntentService posts;
 * other launchers take it directly.
 */
public class BadgeUtil {

    public static void applyBadgeCount(Context context, int count) {
        if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            context.startService(new Intent(context, BadgeIntentService.class).putExtra("badgeCount", count));
        } else {
            ShortcutBadger.applyCount(context, count);
        }
    }
}
