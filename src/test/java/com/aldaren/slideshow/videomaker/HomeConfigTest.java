/*
 * Tests how ActivityMainMenu gets its home config and what it shows from it. The stub server's
 * home.json is read from disk and edited with string replaces to serve variants, such as a
 * different header or a forced update. The tests set the cache file's age against the cache TTL to
 * choose between the fresh cache, the server and the stale cache. They also clear the in-memory
 * homeData between loads, so each load really goes through that choice.
 */
package com.aldaren.slideshow.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaren.slideshow.videomaker.activity.ActivityMainMenu;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.CachePrefs;
import unnamed.ServerUrls;

/**
 * The main menu's home config from the server or the cache, and what it shows.
 */
public class HomeConfigTest extends AppTestBase {

    /**
     * The path is relative to the working directory, the same file the stub server serves by
     * default.
     */
    static String homeJson() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/server/data/home.json")), StandardCharsets.UTF_8);
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the message view of an AlertDialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void mainMenuAppliesHomeConfig() {
        // No house ad fills the native slot, which would take the header's place.
        server.override("ads.json", "{\"status\":1,\"data\":[]}");
        ActivityMainMenu menu = startMainMenu().get();
        // The popup promo shown at start.
        Dialog popup = latestDialog();
        assertEquals("Collage Maker", ((TextView) popup.findViewById(R.id.promo_title)).getText().toString());
        ImageView header = menu.findViewById(R.id.header_image);
        waitFor(() -> header.getDrawable() != null);
        menu.findViewById(R.id.ll_update_app).performClick();
        assertEquals("A new version with more frames is ready.", message(latestDialog()));
        // The request URL carries the given version number as its version parameter.
        assertTrue(ServerUrls.buildRequestUrl(app, 1001).startsWith("http://api2.videomaker.test:18765/api/config2/?version=1001"));

        // A second menu in the same test shows the promo inline, with a different app than the
        // popup.
        ActivityMainMenu again = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.promo_view).getVisibility());
        assertEquals("Photo Editor", ((TextView) again.findViewById(R.id.promo_title)).getText().toString());
    }

    @Test
    public void loadHomeUsesFreshCacheThenServerThenStaleCache() throws Exception {
        // Writes home.json to the cache with header.png.
        startMainMenu();
        server.override("home.json", homeJson().replace("header.png", "promo_app.png"));
        setStatic(ActivityMainMenu.class.getName(), "homeData", null);
        // Fresh cache: the server's edited header is ignored.
        assertTrue(ActivityMainMenu.loadHome(app).getHeaderImage().endsWith("header.png"));

        File cache = new File(app.getCacheDir(), "home.json");
        // Back-dated by twice the TTL, so the cache counts as stale, and loadHome fetches
        // promo_app.png from the server and caches it.
        cache.setLastModified(System.currentTimeMillis() - 2 * CachePrefs.getCacheTtl(app, 0));
        setStatic(ActivityMainMenu.class.getName(), "homeData", null);
        assertTrue(ActivityMainMenu.loadHome(app).getHeaderImage().endsWith("promo_app.png"));

        goOffline();
        // Stale again while offline: the server fails, so loadHome falls back to the stale cache,
        // which holds the promo_app.png from the last fetch.
        cache.setLastModified(System.currentTimeMillis() - 2 * CachePrefs.getCacheTtl(app, 0));
        setStatic(ActivityMainMenu.class.getName(), "homeData", null);
        assertTrue(ActivityMainMenu.loadHome(app).getHeaderImage().endsWith("promo_app.png"));
    }

    @Test
    public void forcedUpdateForThisAppShowsOnlyTheUpdateDialog() throws Exception {
        server.override("home.json", homeJson().replace("\"force_update\": false", "\"force_update\": true"));
        ActivityMainMenu menu = startMainMenu().get();
        assertEquals("A new version with more frames is ready.", message(latestDialog()));
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void popupPromoWaitsForItsInterval() {
        // The promo interval is counted from now, so it cannot have passed yet.
        CachePrefs.setPromoAppTtl(app, System.currentTimeMillis());
        startMainMenu();
        assertNull(latestDialog());
        // The promo data is present in the home config; only the interval keeps the popup from
        // showing.
        assertNotNull(ActivityMainMenu.readCachedHome(app).getPromoLaunch());
    }
}
