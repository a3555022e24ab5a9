/*
 * Turns incoming push messages that carry a notification payload into a local notification.
 * onMessageReceived drops messages without a non-blank title and body. It reads an optional
 * channel name, link and silence flag from the data map and passes them to showNotification. That
 * method builds an intent to the link or to SplashActivity and posts the notification. Exceptions
 * while handling are swallowed.
 */
package com.aldaren.slideshow.videomaker.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.aldaren.slideshow.videomaker.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import unnamed.StringUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            // Messages with no notification part, such as data-only ones, are ignored.
            if (notification == null) {
                return;
            }
            final String title = notification.getTitle();
            final String message = notification.getBody();
            if (StringUtils.isBlank(title) || StringUtils.isBlank(message)) {
                return;
            }

            // Defaults used when the data map lacks them: channel name News, no link, sound on.
            String channelName = "News";
            String link = null;
            boolean noSound = false;

            Map<String, String> data = remoteMessage.getData();
            if (data != null && !data.isEmpty()) {
                String info = data.get("channel_name");
                if (!StringUtils.isBlank(info)) {
                    channelName = info;
                }

                link = data.get("link");

                String soundValue = data.get("no_sound");
                // parseBoolean is true only for "true", ignoring case, so a missing or other value
                // keeps sound on.
                noSound = Boolean.parseBoolean(soundValue);
            }

            showNotification(title, message, channelName, link, noSound);

        } catch (Exception ignore) {

        }
    }

    private void showNotification(String title, String message, String channelName, final String link, final boolean quietReceive) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        final Intent intent;
        // Only market, http and https links open a view intent. A blank or other link opens
        // SplashActivity.
        if (!StringUtils.isBlank(link) && (link.startsWith("market://") || link.startsWith("http://") || link.startsWith("https://"))) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        } else {
            intent = new Intent(this, SplashActivity.class);
        }

        // NEW_TASK is needed to start an activity from a service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        String channel = getString(R.string.default_notification_channel_id);
        // setOngoing(true) keeps it from being swiped away, and setAutoCancel(false) keeps it
        // after a tap.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channel)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(false)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        if (!quietReceive) {
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        // On Android 8.0 and later the channel is created only when missing, so an existing
        // channel keeps its first name even if a later message sends a different channel_name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(channel) == null) {
            NotificationChannel notificationChannel = new NotificationChannel(channel, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The fixed id 100 makes each new message replace the previous notification instead of
        // adding another.
        notificationManager.notify(100, notificationBuilder.build());
    }

}
