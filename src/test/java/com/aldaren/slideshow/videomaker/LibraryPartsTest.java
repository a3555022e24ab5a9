/*
 * Calls the library parts that no other test reaches, against an ActivityAbout host. The parts are
 * progress tracking on a Glide image load, the loading and download dialogs, full-width
 * measurement in FullDrawerLayout, and the TTL cache of the native ads list. Each part is checked
 * by its visible result.
 */
package com.aldaren.slideshow.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.aldaren.slideshow.videomaker.activity.ActivityAbout;
import com.aldaren.slideshow.videomaker.glide.ImageLoader;
import com.aldaren.slideshow.videomaker.widget.FullDrawerLayout;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.ApiUrlBuilder;
import unnamed.LoadingDialogManager;
import unnamed.NativeMAdDetailsParser;
import unnamed.PercentTarget;
import unnamed.RequestTtlPrefs;

/**
 * The library parts no other test reaches, each called the way a caller would.
 */
public class LibraryPartsTest extends AppTestBase {

    @Test
    public void libraryPartsWorkWhenCalled() {
        ActivityAbout activity = Robolectric.buildActivity(ActivityAbout.class).setup().get();

        String url = "http://img.videomaker.test:18765/img/header.png";
        // Thread-safe, because onPercent may be called from a thread other than the one running
        // the test.
        List<Integer> percents = new CopyOnWriteArrayList<>();
        Bitmap[] loaded = new Bitmap[1];
        ImageLoader.with(activity).asBitmap().load(url).into(new PercentTarget<Bitmap>(url) {
            @Override
            public void onPercent(int percent) {
                percents.add(percent);
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // super keeps PercentTarget's own handling of a finished load.
                super.onResourceReady(resource, transition);
                loaded[0] = resource;
            }
        });
        waitFor(() -> loaded[0] != null);
        // The last reported percent of a finished load is 100.
        assertEquals(100, (int) percents.get(percents.size() - 1));

        LoadingDialogManager loading = LoadingDialogManager.getLoadingDialog(activity);
        loading.show();
        // A new loading dialog shows the label_loading string until setMessage replaces it.
        assertTrue(showsText(latestDialog().getWindow().getDecorView(), activity.getString(R.string.label_loading)));
        loading.setMessage("Saving");
        assertTrue(showsText(latestDialog().getWindow().getDecorView(), "Saving"));
        loading.dismiss();
        assertFalse(latestDialog().isShowing());
        LoadingDialogManager download = LoadingDialogManager.getDownloadDialog(activity);
        download.show();
        download.setProgress(40);
        // The percent text may be updated after a post, so it is waited for. 40 shows as "40%" and
        // as "40/100".
        waitFor(() -> "40%".equals(((TextView) latestDialog().findViewById(R.id.progress_percent)).getText().toString()));
        assertEquals("40/100", ((TextView) latestDialog().findViewById(R.id.progress_number)).getText().toString());
        download.dismiss();

        FullDrawerLayout drawerLayout = new FullDrawerLayout(activity);
        View drawer = new View(activity);
        drawerLayout.addView(new View(activity));
        // A drawer with MATCH_PARENT width and START gravity.
        drawerLayout.addView(drawer, new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT,
                DrawerLayout.LayoutParams.MATCH_PARENT, Gravity.START));
        drawerLayout.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        // Measured at exactly 480 wide, the drawer takes the full 480.
        assertEquals(480, drawer.getMeasuredWidth());

        // within the request TTL the cached list is used, not the server's new one
        RequestTtlPrefs.setTtl(app, 60000);
        String adsUrl = ApiUrlBuilder.getNativeAdsUrl(app);
        // The first load fetches the default list of three ads and caches it.
        assertEquals(3, ((List<?>) new NativeMAdDetailsParser(app, "ads").load(adsUrl)).size());
        server.override("ads.json", "{\"status\":1,\"data\":[]}");
        // Within the 60000 TTL the cache still gives three ads, although the server now serves an
        // empty list.
        assertEquals(3, ((List<?>) new NativeMAdDetailsParser(app, "ads").load(adsUrl)).size());
    }
}
