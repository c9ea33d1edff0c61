/*
 * Each start posts one notification. On Android 8 and later it first makes sure the channel
 * exists, then builds a notification whose tap reopens InitActivity through a PendingIntent, posts
 * it under a fixed id and stops itself for that start.
 */
package com.garbevan.finddifanimal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Started by the reminders that InitActivity sets: posts a notification with the intent's "text"
 * that opens the game when tapped, then stops.
 */
public class MyAlarmService extends Service {
    private static final String CHANNEL_ID = "reminders";
    /**
     * One fixed id, so a new reminder replaces any earlier one still shown.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent still posts a notification, just with no text.
        String text = intent == null ? null : intent.getStringExtra("text");
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Intent open = new Intent(this, InitActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every reminder.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
        // This stops the service only if no later start has come in; START_NOT_STICKY keeps a
        // killed service from being restarted.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
