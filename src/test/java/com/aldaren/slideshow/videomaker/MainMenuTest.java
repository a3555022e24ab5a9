/*
 * Tests the main menu's back flow, promo apps, about screen and outgoing links. Activities started
 * by a click are popped with nextStarted and then built by hand from that intent. Promo lists are
 * found inside their container, measured and laid out, so that view holders exist for their
 * buttons. Installing a promoted app through AppTestBase changes what the back flow and the promo
 * buttons do.
 */
package com.aldaren.slideshow.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldaren.slideshow.videomaker.activity.ActivityAbout;
import com.aldaren.slideshow.videomaker.activity.ActivityMainMenu;
import com.aldaren.slideshow.videomaker.activity.ActivityPromoApp;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The main menu's back, promo apps, about screen, and store and share links.
 */
public class MainMenuTest extends AppTestBase {

    /**
     * Runs due tasks first, so a posted start is queued before it is taken off.
     */
    private Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static RecyclerView list(ViewGroup container) {
        // The RecyclerView may be the container's first child or that child's first child. An
        // empty container has no child at index 0, so both checks are false until the list
        // appears.
        waitFor(() -> container.getChildCount() > 0 && container.getChildAt(0) instanceof RecyclerView
                || container.getChildAt(0) instanceof ViewGroup && ((ViewGroup) container.getChildAt(0)).getChildAt(0) instanceof RecyclerView);
        View child = container.getChildAt(0) instanceof RecyclerView ? container.getChildAt(0) : ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        RecyclerView recycler = (RecyclerView) child;
        // 1080 wide exactly, up to 4000 high, then laid out. Without this,
        // findViewHolderForAdapterPosition would find no holders.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        recycler.layout(0, 0, 1080, recycler.getMeasuredHeight());
        return recycler;
    }

    @Test
    public void backShowsExitPromoUnlessInstalledThenRateDialog() {
        ActivityMainMenu menu = startMainMenu().get();
        // Dismisses the popup promo shown at start, so latestDialog next returns the exit dialog.
        latestDialog().dismiss();
        menu.onBackPressed();
        Dialog exitPromo = latestDialog();
        assertEquals("Music Player", ((TextView) exitPromo.findViewById(R.id.promo_title)).getText().toString());
        exitPromo.findViewById(R.id.promo_button_exit).performClick();
        // The exit button of the exit promo finishes the menu.
        assertTrue(menu.isFinishing());

        // With the exit promo's app installed, back shows the rate dialog instead.
        install("com.example.promo.musicplayer");
        ActivityMainMenu again = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
        again.onBackPressed();
        AlertDialog rate = (AlertDialog) latestDialog();
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Rate opens a store link ending with this app's package.
        assertTrue(nextStarted().getDataString().endsWith(app.getPackageName()));
        again.onBackPressed();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
    }

    @Test
    public void promoStripShowsTenAndPromoScreenAllWithTapsThatOpenOrLaunch() {
        ActivityMainMenu menu = startMainMenu().get();
        RecyclerView strip = list(menu.findViewById(R.id.layout_promo));
        // The menu strip shows 10 apps, while the promo screen below shows all 12.
        assertEquals(10, strip.getAdapter().getItemCount());

        menu.findViewById(R.id.ll_recommend).performClick();
        ActivityPromoApp promo = Robolectric.buildActivity(ActivityPromoApp.class, nextStarted()).setup().get();
        RecyclerView all = list(promo.findViewById(R.id.content_view));
        assertEquals(12, all.getAdapter().getItemCount());
        // An app that is not installed gets a link. The second app opens its example.com page, and
        // the first opens a link ending with its package.
        all.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_install).performClick();
        assertEquals("https://example.com/com.example.promo.musicplayer", nextStarted().getDataString());
        all.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_install).performClick();
        assertTrue(nextStarted().getDataString().endsWith("com.example.promo.collagemaker"));

        install("com.example.promo.collagemaker");
        ActivityPromoApp again = Robolectric.buildActivity(ActivityPromoApp.class).setup().get();
        TextView open = list(again.findViewById(R.id.content_view)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.btn_install);
        // Once installed, the button reads label_open_app and launches the app by package.
        assertEquals(app.getString(R.string.label_open_app), open.getText().toString());
        open.performClick();
        assertEquals("com.example.promo.collagemaker", nextStarted().getPackage());
    }

    @Test
    public void promoListFallsBackToCacheThenToRetry() {
        ActivityMainMenu first = startMainMenu().get();
        // Opening the menu's list caches the promo list for later offline use.
        list(first.findViewById(R.id.layout_promo));
        goOffline();
        ActivityPromoApp cached = Robolectric.buildActivity(ActivityPromoApp.class).setup().get();
        // Offline, the promo screen shows the 12 cached apps.
        assertEquals(12, list(cached.findViewById(R.id.content_view)).getAdapter().getItemCount());

        // Deleting the cache leaves neither server nor cache, so the screen offers a retry.
        app.getCacheDir().listFiles((dir, name) -> name.equals("promo.json"))[0].delete();
        ActivityPromoApp none = Robolectric.buildActivity(ActivityPromoApp.class).setup().get();
        waitFor(() -> showsText(none.findViewById(R.id.content_view), app.getString(R.string.label_touch_retry)));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        ActivityMainMenu menu = startMainMenu().get();
        menu.findViewById(R.id.ll_about_us).performClick();
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class, nextStarted()).setup().get();
        View content = about.findViewById(android.R.id.content);
        assertTrue(showsText(content, "Video Maker"));
        assertTrue(showsText(content, "Version 1.3.1"));
    }

    @Test
    public void rateShareAndMoreAppsBuildTheirIntents() {
        ActivityMainMenu menu = startMainMenu().get();
        // Rate and share react to raw touch events, so they get tap rather than performClick.
        tap(menu.findViewById(R.id.ll_rate_app));
        assertTrue(nextStarted().getDataString().endsWith(app.getPackageName()));
        tap(menu.findViewById(R.id.ll_share_app));
        // Share starts a chooser, and the share intent is carried inside it as EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getPackageName()));
        menu.findViewById(R.id.ll_more_apps).performClick();
        assertTrue(nextStarted().getDataString().endsWith("SmartAppStudio"));
    }
}
