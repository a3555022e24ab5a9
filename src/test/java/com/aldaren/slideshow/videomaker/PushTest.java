/*
 * Tests push handling by packing message fields into the messaging service's start intent, running
 * one start command under Robolectric, then reading the notification posted under id 100 and the
 * intent a tap on it would fire. The first test checks title, body, the channel named by
 * channel_name and a web link opened as a view action. The second checks that a title with no body
 * posts nothing, and that a custom-scheme link with no channel name ends on a News channel that
 * opens the splash screen.
 */
package com.aldaren.slideshow.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.aldaren.slideshow.videomaker.activity.MyFirebaseMessagingService;
import com.aldaren.slideshow.videomaker.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Push notifications: messages delivered to MyFirebaseMessagingService the way the
 * platform delivers them, as the service's intent extras.
 */
public class PushTest extends AppTestBase {

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Extras come as alternating key/value pairs, so an odd count would index past the end at
     * extras[i + 1]; the result is whatever sits under id 100, or null when nothing was posted.
     */
    private Notification deliver(String... extras) {
        Intent intent = new Intent(app, MyFirebaseMessagingService.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // create runs before startCommand, and startCommand passes no flags and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        return shadowOf(notifications()).getNotification(100);
    }

    private static Intent opens(Notification notification) {
        // contentIntent is a PendingIntent; its shadow gives back the Intent it wraps, which is
        // what a tap launches.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void messageWithTitleAndBodyPostsNotification() {
        Notification n = deliver("gcm.notification.title", "New effects", "gcm.notification.body", "Ten new frames",
                "channel_name", "Updates", "link", "https://example.com/news");
        assertEquals("New effects", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ten new frames", n.extras.getString(Notification.EXTRA_TEXT));
        // The channel is looked up by the notification's own channel id, so its name shows which
        // channel the message was posted to.
        assertEquals("Updates", notifications().getNotificationChannel(n.getChannelId()).getName());
        assertEquals(Intent.ACTION_VIEW, opens(n).getAction());
        assertEquals("https://example.com/news", opens(n).getDataString());
    }

    @Test
    public void otherLinksOpenTheAppAndIncompleteMessagesAreDropped() {
        assertNull(deliver("gcm.notification.title", "No body"));
        Notification n = deliver("gcm.notification.title", "Hi", "gcm.notification.body", "Come back",
                "link", "myapp://home");
        // With no channel_name extra the channel is named News.
        assertEquals("News", notifications().getNotificationChannel(n.getChannelId()).getName());
        assertEquals(SplashActivity.class.getName(), opens(n).getComponent().getClassName());
    }
}
