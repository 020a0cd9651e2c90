package com.garvivo.anxin;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import unnamed.AlarmChannelFactory;
import unnamed.MedAlarmScheduler;
import unnamed.NotificationHelper;

/**
 * Receives the alarms set by testNativeIn30s and MedAlarmScheduler and posts the full-screen
 * reminder. A medication alarm (non-empty hhmm) is set again for the same time on the next day.
 */
public final class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        var medId = intent.getIntExtra("medId", 0);
        var idx = intent.getIntExtra("idx", 0);
        // The same number as the alarm's request code: the notification id and the full-screen intent's code.
        var id = medId * 100 + idx;
        var title = intent.getStringExtra("title");
        var body = intent.getStringExtra("body");
        var hhmm = intent.getStringExtra("hhmm");
        var manager = NotificationHelper.from(context).manager;
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(AlarmChannelFactory.create());
            builder = new Notification.Builder(context, AlarmChannelFactory.CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        var open = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        var fullScreen = PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(title)
                .setContentText(body)
                .setCategory(Notification.CATEGORY_ALARM)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(fullScreen)
                .setFullScreenIntent(fullScreen, true);
        manager.notify(id, builder.build());
        if (hhmm != null && !hhmm.isEmpty()) MedAlarmScheduler.schedule(context, medId, idx, title, body, hhmm);
    }
}
