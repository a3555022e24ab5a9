/*
 * Checks the launch path under Robolectric: the splash shows the version and finishes after
 * starting the main menu, the menu shows the video-maker entry, and analytics records exactly one
 * screen, the menu. The same path runs once as is and once after goOffline.
 */
package com.aldaren.slideshow.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.aldaren.slideshow.videomaker.activity.ActivityMainMenu;
import com.aldaren.slideshow.videomaker.activity.SplashActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start (MyApplication, splash, main menu) and screen reporting.
 */
public class StartTest extends AppTestBase {

    private void startsToMainMenu() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("v1.3.1", ((TextView) splash.findViewById(R.id.app_version)).getText().toString());
        ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class,
                waitForStarted(ActivityMainMenu.class)).setup().get();
        assertTrue(splash.isFinishing());
        assertTrue(showsText(menu.findViewById(android.R.id.content), menu.getString(R.string.navigation_text_video_maker)));
        assertEquals(Collections.singletonList(ActivityMainMenu.class.getName()),
                FirebaseAnalytics.getInstance(app).getScreens());
    }

    @Test
    public void startsOnConnectedDevice() {
        startsToMainMenu();
    }

    @Test
    public void startsOnUnconnectedDevice() {
        goOffline();
        startsToMainMenu();
    }
}
