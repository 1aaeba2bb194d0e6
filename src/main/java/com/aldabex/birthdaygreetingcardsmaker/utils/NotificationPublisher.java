/*
 * Posts a notification handed over in a broadcast: the sender puts a ready-built Notification and
 * an integer id into the intent extras, and this receiver unpacks both and shows the notification
 * under that id.
 */
package com.aldabex.birthdaygreetingcardsmaker.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class NotificationPublisher extends BroadcastReceiver {

    /**
     * Extra keys the sending code must use when filling the intent.
     */
    public static String notificationKey = "notification";
    public static String notificationIdKey = "notification-id";

    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(notificationKey);

        // From Android O on, a channel must exist before notifying; creating one with an existing
        // id only updates it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelId = "com.aldabex.birthdaygreetingcardsmaker.notification";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId,"BIRTHDAY NOTIFICATION", importance);
            assert mNotificationManager != null;
            mNotificationManager.createNotificationChannel(notificationChannel);

        }

        // Missing id falls back to 0, and equal ids replace earlier notifications.
        int id = intent.getIntExtra(notificationIdKey, 0);
        assert mNotificationManager != null;
        mNotificationManager.notify(id, notification);

    }
}
