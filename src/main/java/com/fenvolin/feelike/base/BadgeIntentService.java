/*
 * Shows an app-icon badge count. IntentService handles each intent on its worker thread, one at a
 * time. For each intent it reads the count, replaces the previous blank notification with a new
 * one, and attaches the count through ShortcutBadger.
 */
package com.fenvolin.feelike.base;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.fenvolin.feelike.R;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BadgeIntentService extends IntentService {

    private NotificationManager mNotificationManager;

    private int notificationId = 0;

    public BadgeIntentService() {
        super("BadgeIntentService");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        // A missing extra gives a count of 0.
        int badgeCount = intent.getIntExtra("badgeCount", 0);
        // Checked again here because onStart may not have set the manager. If the service still
        // can't be found, the intent is dropped.
        if (mNotificationManager == null)  mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (null == mNotificationManager) return;

        // The old id is cancelled before it is incremented, so only one badge notification stays
        // posted. For example, the first intent cancels 0 and posts 1, and the next cancels 1 and
        // posts 2.
        mNotificationManager.cancel(notificationId);
        notificationId++;
        Notification notification = new Notification.Builder(getApplicationContext())
                .setContentTitle("")
                .setContentText("")
                .setSmallIcon(R.mipmap.icon_about_logo).build();
        ShortcutBadger.applyNotification(getApplicationContext(), notification, badgeCount);
        mNotificationManager.notify(notificationId, notification);
    }
}
