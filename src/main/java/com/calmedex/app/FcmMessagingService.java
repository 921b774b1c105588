/*
 * Handles push messaging events: a new token is rebroadcast locally so the web activity can hand
 * it to page script, and a message with a notification payload is posted as a system notification
 * that opens MainActivity. An optional url data entry travels in the launch intent and also sets
 * the notification id, which MainActivity uses to cancel it.
 */
package com.calmedex.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FcmMessagingService extends FirebaseMessagingService
{
    private static final String NOTIFICATION_CHANNEL_ID = "default";

    /**
     * BaseWebViewActivity registers for this exact action and reads the token from the token
     * extra.
     */
    public static final String TOKEN = "com.calmedex.app.intent.TOKEN";

    @Override
    public void onNewToken(String token)
    {
        // Broadcast intent to be received by Webview activity
        Intent broadcastIntent = new Intent(TOKEN);
        broadcastIntent.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        if ((message == null) || (message.getNotification() == null)) {
            return; // nothing to do
        }

        // MainActivity is responsible for handling cancel notification and display webview
        Intent serviceIntent = new Intent(this, MainActivity.class);
        // Messages without a url use id 0; MainActivity cancels id 0 on each start and new intent.
        int notificationId = 0;

        if (message.getData().containsKey("url")) {
            String url = message.getData().get("url");
            serviceIntent.putExtra("url", url);
            // Equal URLs give equal ids, so a second message for the same url replaces the first
            // notification instead of adding another.
            notificationId = url.hashCode();
        }

        // The mask keeps the low 28 bits of the clock, giving a non-negative request code that
        // differs between messages, so each PendingIntent is kept separate and holds its own url
        // extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                (int) (System.currentTimeMillis() & 268435455L),
                serviceIntent, PendingIntent.FLAG_ONE_SHOT);

        String notificationText = message.getNotification().getBody();

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(getString(R.string.notifications));
        // Runs on every message; creating a channel whose id already exists does not reset
        // settings the user changed.
        manager.createNotificationChannel(channel);

        Notification n = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(message.getNotification().getTitle())
                .setContentText(notificationText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText))
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();

        manager.notify(null, notificationId, n);
    }
}
