/*
 * Tests the house ads of com.android.internal.madsupport as they fill the app's slots. Ad lists
 * are built as JSON and served by overriding the stub server's ads.json. The tests show the native
 * slot and the header image replacing each other, and the interstitial's skip countdown before
 * ActivityMyVideo opens. They also cover the listener events of a click, which ads the loaders
 * skip, an empty fill, and video playback.
 */
package com.aldaren.slideshow.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldaren.slideshow.videomaker.activity.ActivityMainMenu;
import com.aldaren.slideshow.videomaker.activity.ActivityMyVideo;
import com.aldaren.slideshow.videomaker.activity.ActivityShare;
import com.android.internal.madsupport.ads.AdListener;
import com.android.internal.madsupport.ads.AdLoader;
import com.android.internal.madsupport.ads.MAdActivity;
import com.android.internal.madsupport.model.NativeMAdDetails;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.ResourceIds;

/**
 * The house ads of com.android.internal.madsupport in the app's ad slots, and the rules by
 * which its loaders pick an ad.
 */
public class HouseAdsTest extends AppTestBase {
    /**
     * The stub server's image host, on the same port as the server.
     */
    private static final String IMG = "http://img.videomaker.test:18765/img/";

    private static String ad(String title, String cover, String video, String pkg) {
        return "{\"title\":\"" + title + "\",\"icon\":\"" + IMG + "ad_icon.png\",\"body\":\"Play\",\"cover\":\"" + cover
                + "\",\"video\":\"" + video + "\",\"url\":\"https://example.com/" + pkg + "\",\"pkg\":\"" + pkg + "\"}";
    }

    private static String ads(String... entries) {
        // status 1 with the given entries as the data array, in order.
        return "{\"status\":1,\"data\":[" + String.join(",", entries) + "]}";
    }

    private static AdLoader interstitial() {
        try {
            // The interstitial held statically by AdActivity. It is null until it is created, and
            // AppTestBase resets it to null before each test.
            Field f = Class.forName("com.android.appsupport.internal.ads.activity.AdActivity").getDeclaredField("interstitial");
            f.setAccessible(true);
            return (AdLoader) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private ActivityMainMenu mainMenuWithStorage() {
        // Both storage permissions are granted before the menu starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return startMainMenu().get();
    }

    private static AdLoader loaded(AdLoader loader) {
        loader.load();
        // Returns only when loading has ended, whether it filled or failed.
        waitFor(() -> !loader.isLoading());
        return loader;
    }

    private static void idleSeconds(int seconds) {
        // Moves the main looper's clock on and runs what becomes due. Zero just runs tasks already
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void mainMenuShowsHouseAdsAndInterstitialBeforeMyVideos() {
        ActivityMainMenu menu = mainMenuWithStorage();
        ViewGroup slot = menu.findViewById(R.id.layout_ad_main);
        waitFor(() -> slot.getChildCount() > 0);
        // the first entry, this app itself, is skipped
        assertTrue(showsText(slot, "Puzzle Blocks"));
        // A filled native slot hides the header image.
        assertEquals(View.GONE, menu.findViewById(R.id.header_image).getVisibility());

        waitFor(() -> interstitial() != null && interstitial().isReady());
        menu.findViewById(R.id.ll_my_video).performClick();
        // The intent the app started is used to build the ad activity by hand.
        MAdActivity ad = Robolectric.buildActivity(MAdActivity.class, waitForStarted(MAdActivity.class)).setup().get();
        TextView skip = ad.findViewById(ResourceIds.Id.mad_skip_ad);
        View close = ad.findViewById(ResourceIds.Id.mad_back);
        assertTrue(showsText(ad.getWindow().getDecorView(), "Puzzle Blocks"));
        // Skip counts down from 3 seconds. A click on close during the countdown must not finish
        // the ad.
        assertEquals("3", skip.getText().toString());
        close.performClick();
        idleSeconds(1);
        assertEquals("2", skip.getText().toString());
        assertFalse(ad.isFinishing());
        idleSeconds(2);
        // After 3 seconds in total the countdown is hidden and close works.
        assertEquals(View.GONE, skip.getVisibility());
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(ad.isFinishing());
        // Closing the interstitial lets the My Videos flow go on.
        waitForStarted(ActivityMyVideo.class);
    }

    @Test
    public void interstitialClickOpensTheLinkAndReportsEvents() {
        // A plain Activity is enough as host; the loader is not tied to a particular screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        AdLoader loader = new AdLoader(host);
        loader.setListener(new AdListener() {
            @Override
            public void onReady() {
                events.add("ready");
            }

            @Override
            public void onShown() {
                events.add("shown");
            }

            @Override
            public void onClicked() {
                events.add("clicked");
            }

            @Override
            public void onDismissed() {
                events.add("dismissed");
            }

        });
        loaded(loader).show();
        ActivityController<MAdActivity> ad = Robolectric.buildActivity(MAdActivity.class, waitForStarted(MAdActivity.class)).setup();
        // A click on the ad image opens the ad's link.
        ad.get().findViewById(ResourceIds.Id.mad_ad_image).performClick();
        // PackageHelper.openUrl: the intent's action is one of its hidden strings, so only the link is checked
        assertEquals("https://example.com/ad1", shadowOf(app).getNextStartedActivity().getDataString());
        // Returning from the link, modelled as pause then resume, finishes the ad.
        ad.pause().resume();
        assertTrue(ad.get().isFinishing());
        // Runs the posted dismissed callback, so the log is complete before the check.
        idleSeconds(0);
        assertEquals(Arrays.asList("ready", "shown", "clicked", "dismissed"), events);
    }

    @Test
    public void loadersSkipThisAppInstalledAppsAndImagelessInterstitials() {
        install("com.example.ad.installed");
        // Four ads in order: this app, an installed app, one with no cover or video, and one with
        // both.
        server.override("ads.json", ads(ad("Own", IMG + "ad_cover.png", "", app.getPackageName()),
                ad("Installed", IMG + "ad_cover.png", "", "com.example.ad.installed"),
                ad("Text Only", "", "", "com.example.ad.text"),
                ad("Coin Runner", IMG + "ad_cover.png", IMG + "ad_video.mp4", "com.example.ad.coinrunner")));
        Intent intent = new Intent(app, ActivityShare.class).putExtra("path", app.getFilesDir() + "/video.mp4");
        ActivityShare share = Robolectric.buildActivity(ActivityShare.class, intent).setup().get();
        ViewGroup banner = share.findViewById(R.id.parent_ad_view);
        waitFor(() -> banner.getChildCount() > 0);
        // The banner skips this app and the installed one, but takes the imageless ad.
        assertTrue(showsText(banner, "Text Only"));

        loaded(new AdLoader(share)).show();
        NativeMAdDetails shown = waitForStarted(MAdActivity.class).getParcelableExtra("data");
        // The interstitial also skips the imageless ad, so the fourth one is picked.
        assertEquals("Coin Runner", shown.getTitle());
    }

    @Test
    public void noAdInTheListIsNoFillAndTheFlowGoesOn() {
        // The only entry is this app itself, so the loaders have nothing to show.
        server.override("ads.json", ads(ad("Own", IMG + "ad_cover.png", "", "com.aldaren.slideshow.videomaker")));
        ActivityMainMenu menu = mainMenuWithStorage();
        String[] error = new String[1];
        AdLoader loader = new AdLoader(menu);
        loader.setListener(new AdListener() {
            @Override
            public void onError(String err) {
                error[0] = err;
            }
        });
        loaded(loader);
        // With nothing usable the loader reports "No fill" through onError.
        assertEquals("No fill", error[0]);
        assertEquals(0, ((ViewGroup) menu.findViewById(R.id.layout_ad_main)).getChildCount());
        // With no ad, the header stays, and the My Videos button still opens its screen.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.header_image).getVisibility());
        menu.findViewById(R.id.ll_my_video).performClick();
        waitForStarted(ActivityMyVideo.class);
    }

    @Test
    public void videoAdPlaysThroughThePlayer() {
        String video = IMG + "ad_video.mp4";
        // The shadow player gets 5000 ms of media for this URL and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // Captures the player the activity creates, so its state can be checked.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
        // as AdLoader.show sends it, for an ad with a video and no image
        Intent intent = new Intent(app, MAdActivity.class).putExtra("delay", 3).putExtra("data", new NativeMAdDetails(
                "Coin Runner", "", "", "Run", "", "", video, "https://example.com/ad2", "com.example.ad.coinrunner"));
        MAdActivity ad = Robolectric.buildActivity(MAdActivity.class, intent).setup().get();
        // Runs the due tasks, so the player gets prepared and started.
        idleSeconds(0);
        assertEquals(View.GONE, ad.findViewById(ResourceIds.Id.mad_ad_image).getVisibility());
        assertEquals(View.VISIBLE, ad.findViewById(ResourceIds.Id.mad_child_player_view).getVisibility());
        assertTrue(player[0].isPlaying());
    }
}
