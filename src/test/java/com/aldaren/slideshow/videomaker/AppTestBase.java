/*
 * Base class for the app's Robolectric tests. Before each test it clears the app's process-wide
 * singletons and cached config, then starts the stub server on port 18765. After each test it
 * stops the server and tears down Glide. It also provides helpers that drive the main looper until
 * a condition holds or until an expected activity is started. Other helpers register fake
 * installed apps, cut the network, send taps and search view trees for visible text.
 */
package com.aldaren.slideshow.videomaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldaren.slideshow.videomaker.activity.ActivityMainMenu;
import com.bumptech.glide.Glide;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import unnamed.ConfigKeys;

/**
 * Runs each test with the stub server up and the app's process-wide state as at a fresh start,
 * and waits for the app's background work by running the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Started anew for each test, and stopped by stopServer or by goOffline.
     */
    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Reset first, because every later step and helper reaches the app through this field.
        app = RuntimeEnvironment.getApplication();
        // Without these resets, the statics cached by one test would carry over to the next. These
        // include the home data, the interstitial loader, the FFmpeg runner, the loading dialog
        // and the base URL.
        setStatic("com.aldaren.slideshow.videomaker.activity.ActivityMainMenu", "homeData", null);
        setStatic("com.android.appsupport.internal.ads.activity.AdActivity", "interstitial", null);
        setStatic("unnamed.FFmpegRunner", "instance", null);
        setStatic("unnamed.LoadingDialogManager", "instance", null);
        setStatic("unnamed.ServerUrls", "baseUrl", ConfigKeys.configUrl);
        // FileProvider keeps the roots of the first test's app folders.
        setStatic("android.support.v4.content.FileProvider", "sCache", new HashMap<>());
        // Fixed port 18765, which is also the port in the hosts that the tests assert on, such as
        // api2.videomaker.test:18765.
        server = StubServer.start(18765);
    }

    @After
    public void stopServer() {
        server.stop();
        // Glide keeps its own singleton, so without this its caches and requests would outlive the
        // test.
        Glide.tearDown();
    }

    /**
     * Reflection with a null target, so this only works on static fields. setAccessible lets it
     * reach private fields. A missing class or field makes the test fail with the reflection
     * exception.
     */
    protected static void setStatic(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Makes an app with that package launchable, as PackageHelper.isInstalled asks.
     */
    protected void install(String pkg) {
        // The resolve info is registered for the launcher intent scoped to the package. So only a
        // query of that shape sees the app; for pkg "com.example.ad.installed" it answers with
        // activity "com.example.ad.installed.Main".
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), info);
    }

    /**
     * Cuts both layers. Network checks see no active network, and the stub server stops answering,
     * so requests actually fail.
     */
    protected void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        server.stop();
    }

    /**
     * The condition is checked before each pass, so a condition that is already true returns at
     * once. Each pass runs the main looper's due tasks, then sleeps 20 ms so background threads
     * can progress. The 60 s wall-clock limit and interruption both fail the test with
     * AssertionError.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The next activity the app starts, once it is of the given class; the clock moves on so that
     * delayed starts happen.
     */
    public static Intent waitForStarted(Class<? extends Activity> activity) {
        // A one-slot array, because the lambda can only write to an effectively final holder.
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            // Moves the looper clock on 500 ms per poll, so posted and delayed starts become due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // getNextStartedActivity takes the intent off the queue. Started activities of other
            // classes are therefore consumed and dropped while waiting.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(activity.getName())) {
                found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * The main menu once its home config is applied (the update entry shows).
     */
    protected ActivityController<ActivityMainMenu> startMainMenu() {
        // setup() runs the activity through create, start and resume before the wait begins.
        ActivityController<ActivityMainMenu> controller = Robolectric.buildActivity(ActivityMainMenu.class).setup();
        // Both are needed. The cached home must exist, and the update entry's visibility shows
        // that the config has been applied to this activity.
        waitFor(() -> ActivityMainMenu.readCachedHome(app) != null
                && controller.get().findViewById(R.id.ll_update_app).getVisibility() == View.VISIBLE);
        return controller;
    }

    /**
     * A tap as TouchFeedback sees it: down, then up.
     */
    public static void tap(View view) {
        // Down then up at (1,1) with time 0 and no meta state. It is dispatched as raw touch
        // events, so touch listeners react where performClick would not reach them.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Whether the view tree holds a shown TextView with that text.
     */
    public static boolean showsText(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree, even if children are marked visible.
        if (view == null || view.getVisibility() != View.VISIBLE) return false;
        // contentEquals compares the characters of any CharSequence, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first. It stops at the first match.
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
