/*
 * Exercises the saved-videos list and the share screen with tiny real clips made by ffmpeg in the
 * folder held by dir, each registered as 95 s long with the shadow retriever and player because
 * Robolectric decodes no media. tapThroughAd reads AdActivity's static interstitial by reflection
 * until it is ready, taps, closes the MAdActivity that starts, and returns the intent of the
 * screen that follows. sent unwraps a chooser intent into its inner video ACTION_SEND. The tests
 * cover listing, reload on focus, delete, share and open; playback controls and sharing to a given
 * package; and the share screen with no path or an unplayable clip.
 */
package com.aldaren.slideshow.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.aldaren.slideshow.videomaker.activity.ActivityMyVideo;
import com.aldaren.slideshow.videomaker.activity.ActivityShare;
import com.android.appsupport.internal.ads.activity.AdActivity;
import com.android.internal.madsupport.ads.AdLoader;
import com.android.internal.madsupport.ads.MAdActivity;
import com.universalvideoview.UniversalVideoView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * My videos (ActivityMyVideo) and the share screen (ActivityShare).
 */
public class MyVideoTest extends AppTestBase {
    /**
     * The folder the list reads. video writes clips here, and the first test also puts a text file
     * in it that must not be listed.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "LoveVideoMaker360");

    /**
     * A one-frame 16x16 clip that lasts 95 s. It is kept under 1024 bytes because the list's size
     * text (StringUtils.formatBytes) reads an entry of StringUtils's emptied string table for larger
     * sizes and fails, which leaves the list on its retry button.
     */
    private File video(String name, long modified) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        // r=1/95 means one frame per 95 s, so the single frame spans 95 s. mpeg4 with +bitexact
        // and no metadata keeps the file small and the same on each run.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=red:s=16x16:r=1/95",
                "-frames:v", "1", "-c:v", "mpeg4", "-fflags", "+bitexact", "-map_metadata", "-1", file.getPath())
                .inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        assertTrue(file.length() < 1024);
        // The list's order and date come from this time: the first test expects newer before older
        // and dates the row from newer.lastModified().
        assertTrue(file.setLastModified(modified));
        // Robolectric decodes no media: the clip's length is registered for the retriever and the player.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "95000");
        // 95000 ms is 1 min 35 s, the 01:35 the list shows in its second description line.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(95000, 0));
        return file;
    }

    /**
     * Taps the view once the house interstitial is loaded, closes the ad the tap shows and returns
     * the screen the app opens after it.
     */
    private static Intent tapThroughAd(View view, Class<? extends Activity> next) throws Exception {
        // interstitial is a private static field, so it is read by reflection with null as the
        // instance.
        Field interstitial = AdActivity.class.getDeclaredField("interstitial");
        interstitial.setAccessible(true);
        // The lambda cannot throw the checked IllegalAccessException, so it is wrapped in an
        // AssertionError.
        waitFor(() -> {
            try {
                AdLoader ad = (AdLoader) interstitial.get(null);
                return ad != null && ad.isReady();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        view.performClick();
        // The tap starts MAdActivity; building it from the started intent and pressing back closes
        // the ad, after which the app starts the next screen.
        Robolectric.buildActivity(MAdActivity.class, waitForStarted(MAdActivity.class)).setup().get().onBackPressed();
        return waitForStarted(next);
    }

    private static Intent sent(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        return send;
    }

    private static String text(RecyclerView list, int row, int id) {
        // findViewHolderForAdapterPosition is null for a row not laid out, so this is only called
        // for rows the test has waited on.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsDeletesSharesAndOpensVideos() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        View button = startMainMenu().get().findViewById(R.id.ll_my_video);
        ActivityController<ActivityMyVideo> controller =
                Robolectric.buildActivity(ActivityMyVideo.class, tapThroughAd(button, ActivityMyVideo.class)).setup();
        // The content view's first child is the page. Its own first child is a Button until the
        // list loads, then the RecyclerView.
        ViewGroup tab = (ViewGroup) ((ViewGroup) controller.get().findViewById(R.id.content_view)).getChildAt(0);
        waitFor(() -> tab.getChildAt(0) instanceof Button);

        // The clips are made after the page first loaded, so the Button is pressed below to load
        // again.
        File older = video("older.mp4", 1_500_000_000_000L);
        File newer = video("newer.mp4", 1_600_000_000_000L);
        assertTrue(new File(dir, "notes.txt").createNewFile());
        tab.getChildAt(0).performClick();
        waitFor(() -> tab.getChildAt(0) instanceof RecyclerView);
        RecyclerView list = (RecyclerView) tab.getChildAt(0);
        // Two rows for two clips: notes.txt in the same folder is not listed.
        waitFor(() -> list.getChildCount() == 2);
        // Rows run newest first by last-modified time.
        assertEquals("newer.mp4", text(list, 0, R.id.title));
        assertEquals("older.mp4", text(list, 1, R.id.title));
        // The size before " - " is blocked (StringUtils's emptied table); the date and length are not.
        String date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(newer.lastModified()));
        assertTrue(text(list, 0, R.id.desc).endsWith(" - " + date));
        assertEquals("01:35", text(list, 0, R.id.desc2));

        File latest = video("latest.mp4", 1_700_000_000_000L);
        // Losing and regaining window focus reloads the list, so latest.mp4, newest of all, heads
        // it.
        controller.windowFocusChanged(false).windowFocusChanged(true);
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        assertEquals("latest.mp4", text(list, 0, R.id.title));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.buttonDelete).performClick();
        // The delete button first asks in a dialog; the file is still there until the positive
        // button is pressed.
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertTrue(latest.exists());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getChildCount() == 2);
        assertFalse(latest.exists());
        // The removed path is handed to the media scanner, which the shadow records.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(latest.getAbsolutePath()));
        assertEquals("newer.mp4", text(list, 0, R.id.title));

        // After the delete, row 1 is older.mp4. Its share targets no package, leaving the pick to
        // the system chooser, and streams a plain file Uri.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.buttonShare).performClick();
        Intent send = sent(shadowOf(app).getNextStartedActivity());
        assertNull(send.getPackage());
        assertEquals(Uri.fromFile(older), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Tapping a row itself passes through the ad and opens the share screen with the row's
        // path, row 0 being newer.mp4.
        Intent share = tapThroughAd(list.findViewHolderForAdapterPosition(0).itemView, ActivityShare.class);
        assertEquals(newer.getPath(), share.getStringExtra("path"));
    }

    /**
     * The controller's first child is a bar of Buttons. Each child is cast to Button, and the one
     * whose label equals text is returned; with no match the AssertionError carries the text.
     */
    private static Button button(View controller, String text) {
        ViewGroup bar = (ViewGroup) ((ViewGroup) controller).getChildAt(0);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (text.contentEquals(((Button) bar.getChildAt(i)).getText())) return (Button) bar.getChildAt(i);
        }
        throw new AssertionError(text);
    }

    @Test
    public void previewsAndSharesVideo() throws Exception {
        startMainMenu();
        File clip = video("clip.mp4", 1_600_000_000_000L);
        // With this package installed, its share row sends straight to it; the facebook row finds
        // no app.
        install("com.zing.zalo");
        ActivityShare share = Robolectric.buildActivity(ActivityShare.class,
                new Intent(app, ActivityShare.class).putExtra("path", clip.getPath())).setup().get();
        View root = share.findViewById(android.R.id.content);
        assertTrue(showsText(root, share.getString(R.string.label_path, clip.getPath())));
        assertTrue(showsText(share.findViewById(R.id.promo_view), "Photo Editor"));

        UniversalVideoView videoView = share.findViewById(R.id.videoView);
        View controls = share.findViewById(R.id.media_controller);
        // Playback starts by itself once the view is prepared.
        waitFor(videoView::isPlaying);
        button(controls, "Pause").performClick();
        assertFalse(videoView.isPlaying());
        button(controls, "Play").performClick();
        assertTrue(videoView.isPlaying());
        // Full hides the bottom layout and the action bar. Back first leaves full screen and does
        // not finish the activity.
        button(controls, "Full").performClick();
        assertEquals(View.GONE, share.findViewById(R.id.bottom_layout).getVisibility());
        assertFalse(share.getSupportActionBar().isShowing());
        share.onBackPressed();
        assertEquals(View.VISIBLE, share.findViewById(R.id.bottom_layout).getVisibility());
        assertTrue(share.getSupportActionBar().isShowing());
        assertFalse(share.isFinishing());

        assertEquals(View.GONE, share.findViewById(R.id.ll_wechat).getVisibility());
        tap(share.findViewById(R.id.ll_zalo));
        Intent send = sent(shadowOf(app).getNextStartedActivity());
        assertEquals("com.zing.zalo", send.getPackage());
        // The stream is a plain file Uri of the clip, with no text extra.
        assertEquals(Uri.fromFile(clip), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertNull(send.getStringExtra(Intent.EXTRA_TEXT));
        tap(share.findViewById(R.id.ll_facebook));
        // No app handles the facebook row, so nothing starts and a toast names the missing app.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(share.getString(R.string.toast_app_not_found, "FaceBook"), ShadowToast.getTextOfLatestToast());
        tap(share.findViewById(R.id.ll_more));
        // The more row shares with no package, leaving the pick to the chooser.
        assertNull(sent(shadowOf(app).getNextStartedActivity()).getPackage());

        shadowOf(share).clickMenuItem(R.id.menu_action_home);
        assertTrue(share.isFinishing());
        // The home menu item finishes the share screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
    }

    @Test
    public void closesWithoutPathAndHandsUnplayableVideoToViewer() throws Exception {
        // With no path extra the share screen finishes during setup.
        assertTrue(Robolectric.buildActivity(ActivityShare.class).setup().get().isFinishing());

        File clip = video("clip.mp4", 1_600_000_000_000L);
        // addException makes the shadow player fail on this data source with an IOException, so
        // the error layout shows instead of playback.
        ShadowMediaPlayer.addException(DataSource.toDataSource(clip.getPath()), new IOException("unplayable"));
        ActivityShare share = Robolectric.buildActivity(ActivityShare.class,
                new Intent(app, ActivityShare.class).putExtra("path", clip.getPath())).setup().get();
        View error = share.findViewById(R.id.error_layout);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        error.performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(FileProvider.getUriForFile(app, "com.aldaren.slideshow.videomaker.provider", clip), view.getData());
        assertEquals("video/*", view.getType());
    }
}
