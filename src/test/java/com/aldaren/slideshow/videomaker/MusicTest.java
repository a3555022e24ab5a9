/*
 * Drives the sound chooser under Robolectric with real audio made by the ffmpeg command line. Each
 * sound is inserted into MediaStore, written with ffmpeg at the path the store hands back, and
 * registered with ShadowMediaPlayer as 20 s long so the shadow player can prepare it. The players
 * list gathers every MediaPlayer created once registerSound has set the create listener, and the
 * newest one is taken as the trim sheet's player. Helpers read and tap rows of the ViewPager pages
 * by their text, and result waits for the chooser to finish and reads its KEY_FILE_PATH extra. The
 * tests cover a cut carried into the editor and saved, playback held inside the trim range, and
 * folder browsing in the storage tab.
 */
package com.aldaren.slideshow.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaren.slideshow.videomaker.activity.ActivityShare;
import com.aldaren.slideshow.videomaker.activity.ChooseFileActivity;
import com.aldaren.slideshow.videomaker.activity.VideoMakerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.ProgressAlertDialog;
import unnamed.TrimDialog;

/**
 * Choosing and trimming a sound (ChooseFileActivity), from the editor's music button.
 */
public class MusicTest extends AppTestBase {
    /**
     * Filled by the create listener set in registerSound, in creation order, so the last entry is
     * the newest player. Callers read it with get(size() - 1), which needs at least one player to
     * exist.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    /**
     * A 20 s sound made with ffmpeg at the path MediaStore gives the new entry, ready to play.
     */
    private File registerSound(String name) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC);
        // The store chooses where the entry's file lives. The DATA column read next gives that
        // path, and the audio is written there so the chooser's media-store row points at a real
        // file.
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        File sound;
        // moveToFirst is not checked: the code relies on the insert having succeeded and the query
        // returning its single row.
        try (Cursor cursor = app.getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            sound = new File(cursor.getString(0));
        }
        // The Music folder may not exist yet in the test's storage, and ffmpeg cannot write into a
        // missing directory.
        sound.getParentFile().mkdirs();
        // The lavfi sine source with duration=20 gives a 20 second tone. -y overwrites any file
        // already at that path, and run fails the test on a non-zero exit code.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=duration=20", sound.getPath());
        // Robolectric decodes no media, so the shadow is told this path lasts 20000 ms with no
        // prepare delay. The 00:20 end label checked in playSound and the 0..20 whole range in the
        // second test both rest on this number.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()), new ShadowMediaPlayer.MediaInfo(20000, 0));
        // Set after the media info so every player created from here on is recorded. A second call
        // sets the same listener again on the same list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return sound;
    }

    /**
     * Merges stderr into stdout so one read drains all output and the process cannot stall on an
     * unread error pipe. The output is read before waitFor, doubles as the failure message when
     * the exit code is not 0, and is returned trimmed so a bare number from ffprobe parses
     * cleanly.
     */
    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
        return output.trim();
    }

    /**
     * Starts the chooser with no intent extras, for tests that do not come from the editor.
     */
    private ChooseFileActivity openChooser() {
        return Robolectric.buildActivity(ChooseFileActivity.class).setup().get();
    }

    /**
     * The ViewPager child index is taken as the tab index: 0 for the media-store tab and 1 for the
     * storage tab, as the tab labels in the first test show. Both pages must already be attached,
     * or getChildAt returns null.
     */
    private static View page(Activity chooser, int index) {
        return ((ViewPager) chooser.findViewById(R.id.view_pager)).getChildAt(index);
    }

    private static List<String> rows(View page) {
        // Runs 100 ms of the main looper's posted work first, so each waitFor poll of this method
        // also advances the list's loading and layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> names = new ArrayList<>();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // A page with no recycler_view gives an empty list rather than a NullPointerException, so
        // polling may begin before the page is filled. Only rows laid out as children are read.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return names;
    }

    /**
     * Clicks the first laid-out row whose text equals name exactly; contentEquals compares with
     * the CharSequence directly. A row not attached as a child is never found and ends in the
     * AssertionError below.
     */
    private static void tapRow(View page, String name) {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Taps the sound in the media-store tab and returns the trim sheet once it shows and plays.
     */
    private TrimDialog playSound(ChooseFileActivity chooser, File sound) {
        // The media-store listing may load after setup, so the sound's file name is awaited as a
        // row before tapping it.
        waitFor(() -> rows(page(chooser, 0)).contains(sound.getName()));
        tapRow(page(chooser, 0), sound.getName());
        // Waits for both the sheet fragment and playback. The newest recorded player is the one
        // created by the tap.
        waitFor(() -> chooser.getSupportFragmentManager().findFragmentByTag("TrimDialog") != null
                && players.get(players.size() - 1).isPlaying());
        TrimDialog sheet = (TrimDialog) chooser.getSupportFragmentManager().findFragmentByTag("TrimDialog");
        assertTrue(showsText(sheet.getDialog().findViewById(R.id.title), sound.getName()));
        // 00:20 is the 20000 ms registered for this path in registerSound.
        assertTrue(showsText(sheet.getDialog().findViewById(R.id.text_end), "00:20"));
        // Later steps cut the sound, so this waits until the ffmpeg file in the app's files
        // directory is executable before handing the sheet back.
        waitFor(() -> new File(app.getFilesDir(), "ffmpeg").canExecute());
        return sheet;
    }

    /**
     * Presses the sheet's trim action and returns the path the chooser sends back.
     */
    private static String trim(ChooseFileActivity chooser, TrimDialog sheet) {
        sheet.getDialog().findViewById(R.id.action_trim).performClick();
        return result(chooser);
    }

    /**
     * Waits for the chooser to finish, then requires RESULT_OK. The path comes from the
     * KEY_FILE_PATH extra.
     */
    private static String result(ChooseFileActivity chooser) {
        waitFor(chooser::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        return shadowOf(chooser).getResultIntent().getStringExtra("KEY_FILE_PATH");
    }

    @Test
    public void trimsChosenSoundIntoEditor() throws Exception {
        // A blank 64x64 PNG gives the editor one photo to hold, passed in through KEY_DATA_RESULT.
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File sound = registerSound("song.mp3");
        VideoMakerActivity editor = Robolectric.buildActivity(VideoMakerActivity.class, new Intent(app, VideoMakerActivity.class)
                .putStringArrayListExtra("KEY_DATA_RESULT", new ArrayList<>(Arrays.asList(photo.getPath())))).setup().get();
        // The music tool is found with a drawable resource id used as its view id, then pressed
        // with a raw down and up touch at (1, 1).
        View musicTool = editor.findViewById(R.drawable.ic_play_music_48dp);
        musicTool.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        musicTool.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        editor.findViewById(R.id.btn_add_sound).performClick();
        // Robolectric does not start the next activity by itself; the started intent is captured
        // and the chooser is built from it, so anything the editor put in it reaches the chooser.
        Intent open = waitForStarted(ChooseFileActivity.class);
        ChooseFileActivity chooser = Robolectric.buildActivity(ChooseFileActivity.class, open).setup().get();
        TabLayout tabs = chooser.findViewById(R.id.tab_layout);
        assertEquals(chooser.getString(R.string.tab_from_media_store), tabs.getTabAt(0).getText());
        assertEquals(chooser.getString(R.string.tab_from_storage), tabs.getTabAt(1).getText());

        TrimDialog sheet = playSound(chooser, sound);
        // A range of 5..8 s means the cut should last 8 - 5 = 3 s, which ffprobe checks below
        // within 0.15 s.
        sheet.onTrimChanged(5, 8, true);
        sheet.getDialog().findViewById(R.id.action_trim).performClick();
        // The progress dialog shows while the cut runs and is gone with its result.
        Dialog cutting = ShadowDialog.getLatestDialog();
        assertTrue(cutting instanceof ProgressAlertDialog && cutting.isShowing());
        String path = result(chooser);
        // Once the result is back, none of the shown progress dialogs may still be open.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressAlertDialog && d.isShowing()));

        // The cut lands in the hidden .audio folder of external storage under the sound's own file
        // name, here song.mp3.
        assertEquals(new File(Environment.getExternalStorageDirectory(), ".audio/" + sound.getName()).getPath(), path);
        // ffprobe prints only the container duration, and csv=p=0 drops the key, so run returns a
        // bare number such as 3.0 for parseDouble.
        double seconds = Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path));
        assertEquals(3.0, seconds, 0.15);
        // The editor was not linked to the chooser, so the chooser's result is delivered to it by
        // hand under the intent it started.
        shadowOf(editor).receiveResult(open, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertTrue(showsText(editor.findViewById(R.id.navigation_sound), sound.getName()));

        // Save then shows a progress dialog of its own.
        shadowOf(editor).clickMenuItem(R.id.menu_action_save);
        // Saving ends on the share screen, so reaching it means the save has finished.
        waitForStarted(ActivityShare.class);
        Dialog saving = ShadowDialog.getLatestDialog();
        // The latest dialog must be a new ProgressAlertDialog, not the cut's one, and already
        // closed. Its 100% label shows the save ran to the end.
        assertTrue(saving instanceof ProgressAlertDialog && saving != cutting && !saving.isShowing());
        assertEquals("100%", ((TextView) saving.findViewById(R.id.progress_percent)).getText().toString());
    }

    @Test
    public void playsWithinRangeAndWholeRangeReturnsOriginal() throws Exception {
        File sound = registerSound("tune.mp3");
        ChooseFileActivity chooser = openChooser();
        TrimDialog sheet = playSound(chooser, sound);
        // The newest player is the one playSound waited on.
        MediaPlayer player = players.get(players.size() - 1);
        ImageView turn = sheet.getDialog().findViewById(R.id.turn_button);
        // turn_button toggles playback: the first click pauses, the second resumes.
        turn.performClick();
        assertFalse(player.isPlaying());
        turn.performClick();
        assertTrue(player.isPlaying());

        // Moving the start to 4 s with the flag true makes the player seek to 4000 ms once the
        // main looper has run.
        sheet.onTrimChanged(4, 20, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4000, player.getCurrentPosition());
        sheet.onTrimChanged(4, 6, false);
        // In the 4..6 s range, played from 4000 ms, the sound is still going after 2 s of looper
        // time and has stopped by 4 s, so it ends near the 6 s mark rather than at 20 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(player.isPlaying());
        // Drawable level 0 is the turn button's stopped look.
        assertEquals(0, turn.getDrawable().getLevel());
        // An end moved before the stopped position only stops: the sound stays off.
        sheet.onTrimChanged(4, 5, false);
        assertFalse(player.isPlaying());
        assertEquals(0, turn.getDrawable().getLevel());

        // A 0..20 range covers the whole 20 s sound, so trimming hands back the original path and
        // writes no copy into .audio.
        sheet.onTrimChanged(0, 20, true);
        assertEquals(sound.getPath(), trim(chooser, sheet));
        assertFalse(new File(Environment.getExternalStorageDirectory(), ".audio/" + sound.getName()).exists());
    }

    @Test
    public void storageTabBrowsesFoldersAndBackGoesUp() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File album = new File(root, "Album");
        // Album holds a folder, an upper-case .AAC file, a text file and a dot file. The rows
        // expected below keep only b.AAC and inner, leaving out the text and dot files.
        new File(album, "inner").mkdirs();
        for (File file : new File[]{new File(album, "b.AAC"), new File(album, "notes.txt"),
                new File(album, ".hidden.mp3")}) {
            file.createNewFile();
        }
        ChooseFileActivity chooser = openChooser();
        View storage = page(chooser, 1);
        // Before a.mp3 exists, the root lists just the Album folder.
        waitFor(() -> rows(storage).equals(Arrays.asList("Album")));
        // Selecting the storage tab loads it again.
        new File(root, "a.mp3").createNewFile();
        ((TabLayout) chooser.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Selecting tab 1 reloads it, so a.mp3 created after the first load now shows, ahead of
        // Album.
        waitFor(() -> rows(storage).equals(Arrays.asList("a.mp3", "Album")));
        // The action bar title follows the folder on show.
        assertEquals(root.getPath(), chooser.getSupportActionBar().getTitle());

        tapRow(storage, "Album");
        // Inside a folder the first row is "...", which leads up to the parent.
        waitFor(() -> rows(storage).equals(Arrays.asList("...", "b.AAC", "inner")));
        assertEquals(album.getPath(), chooser.getSupportActionBar().getTitle());
        tapRow(storage, "...");
        waitFor(() -> rows(storage).equals(Arrays.asList("a.mp3", "Album")));

        tapRow(storage, "Album");
        waitFor(() -> rows(storage).contains("..."));
        // Back inside a subfolder goes up one level and keeps the chooser open. Back at the
        // storage root finishes it, still with RESULT_OK.
        chooser.onBackPressed();
        waitFor(() -> rows(storage).equals(Arrays.asList("a.mp3", "Album")));
        assertFalse(chooser.isFinishing());
        chooser.onBackPressed();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
    }
}
