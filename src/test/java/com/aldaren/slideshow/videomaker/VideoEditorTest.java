/*
 * Runs the editor end to end, using the machine's ffmpeg and ffprobe both to create input media on
 * external storage and to inspect the saved video. Photos reach the editor through the main menu
 * and a faked pick-screen result. Tools are tapped in the tool bar, items are chosen in their list
 * panels, and music comes from a faked file-chooser result. Saving must start the share screen
 * with the output path. The second test trims the filter section from the served home config and
 * checks touch handling and the item count of the frame list.
 */
package com.aldaren.slideshow.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaren.slideshow.videomaker.activity.ActivityMainMenu;
import com.aldaren.slideshow.videomaker.activity.ActivityPickImage;
import com.aldaren.slideshow.videomaker.activity.ActivityShare;
import com.aldaren.slideshow.videomaker.activity.ChooseFileActivity;
import com.aldaren.slideshow.videomaker.activity.VideoMakerActivity;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.ProgressAlertDialog;

/**
 * The editor opened from the main menu with picked photos, a filter, a frame, music and
 * one second per photo, saved into an .mp4 that the share screen opens.
 */
public class VideoEditorTest extends AppTestBase {

    /** Runs a tool of the machine and returns its output. */
    static String run(String... command) throws IOException, InterruptedException {
        // Merging stderr into stdout lets reading one stream to its end drain all output before
        // waitFor, and puts error text into the failure message.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The \A delimiter matches only at the start of input, so next() returns the whole output;
        // empty output makes hasNext false and gives "".
        Scanner scanner = new Scanner(p.getInputStream()).useDelimiter("\\A");
        String out = scanner.hasNext() ? scanner.next() : "";
        // A nonzero exit code fails the test with the tool's output as the message.
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    static File makeMedia(String name, String lavfiSource) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // Writes one frame of the lavfi source; the file extension picks the image format, and -y
        // overwrites files left by earlier runs.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", lavfiSource, "-frames:v", "1", file.getPath());
        return file;
    }

    /** The RGB of one pixel of the video at the given second. */
    static int[] pixel(String video, String second, int x, int y) throws IOException {
        // Putting -ss before -i seeks the input before decoding; crop=1:1:x:y keeps one pixel, so
        // raw rgb24 on stdout is exactly three bytes.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", second, "-i", video, "-frames:v", "1",
                "-vf", "format=rgb24,crop=1:1:" + x + ":" + y, "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        byte[] rgb = new byte[3];
        // readFully throws EOFException if fewer than three bytes arrive, for example when the
        // second lies past the end of the video.
        new DataInputStream(p.getInputStream()).readFully(rgb);
        // Masking with 255 turns signed bytes into 0..255, so byte -1 becomes 255.
        return new int[]{rgb[0] & 255, rgb[1] & 255, rgb[2] & 255};
    }

    /** A tool of the editor's tool bar, scrolled to its end when the tool is out of sight. */
    private static void tapTool(Activity editor, int icon) {
        RecyclerView tools = findList(editor.findViewById(R.id.navigation_tool));
        // Tools are found by using their drawable id as a view id. The list is scrolled to its
        // last item only when that view is not attached.
        if (editor.findViewById(icon) == null) tools.scrollToPosition(tools.getAdapter().getItemCount() - 1);
        // The wait covers the layout that follows scrolling, before the tool can be found.
        waitFor(() -> editor.findViewById(icon) != null);
        tap(editor.findViewById(icon));
    }

    private static void pick(Activity activity, int panelId, int position) {
        // Waits until the panel holds a list with more than position children, because the list
        // can fill after the panel opens; position counts attached children, not adapter
        // positions.
        waitFor(() -> findList(activity.findViewById(panelId)) != null
                && findList(activity.findViewById(panelId)).getChildCount() > position);
        findList(activity.findViewById(panelId)).getChildAt(position).performClick();
    }

    /**
     * Depth-first search that returns the first RecyclerView in the subtree, view included. It
     * returns null when there is none or view is null, because instanceof is false for null.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void savesPhotosWithOverlaysAndMusic() throws Exception {
        // Two single-colour photos with different sizes and formats: red 320x240 JPEG and blue
        // 200x300 PNG.
        ArrayList<String> photos = new ArrayList<>(Arrays.asList(
                makeMedia("a.jpg", "color=red:s=320x240").getPath(), makeMedia("b.png", "color=blue:s=200x300").getPath()));
        File music = new File(Environment.getExternalStorageDirectory(), "song.mp3");
        // The shadow media player does not read real files, so the five-second tone's 5000 ms
        // duration is registered for its URI with a preparation delay of 0.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=duration=5", music.getPath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(music)), new ShadowMediaPlayer.MediaInfo(5000, 0));

        ActivityMainMenu menu = startMainMenu().get();
        // Storage permissions are granted before the tap that starts photo picking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // No interstitial is ready, so the pick screen opens at once.
        setStatic("com.android.appsupport.internal.ads.activity.AdActivity", "interstitial", null);
        menu.findViewById(R.id.ll_video_maker).performClick();
        // The picked paths come back as the pick screen's result under KEY_DATA_RESULT.
        shadowOf(menu).receiveResult(waitForStarted(ActivityPickImage.class), Activity.RESULT_OK,
                new Intent().putExtra("KEY_DATA_RESULT", photos));
        VideoMakerActivity editor = Robolectric.buildActivity(VideoMakerActivity.class,
                waitForStarted(VideoMakerActivity.class)).setup().get();
        // Waits for an executable ffmpeg in the editor's files directory before any tool is used.
        waitFor(() -> new File(editor.getFilesDir(), "ffmpeg").canExecute());

        tapTool(editor, R.drawable.ic_photo_filter_48dp);
        // Positions are child indices: the second filter here and the third frame below.
        pick(editor, R.id.navigation_filter, 1);
        tapTool(editor, R.drawable.ic_photo_frame_48dp);
        pick(editor, R.id.navigation_frame, 2);
        waitFor(() -> ((ImageView) editor.findViewById(R.id.image_filter)).getDrawable() != null
                && ((ImageView) editor.findViewById(R.id.image_frame)).getDrawable() != null);
        // The stop-watch tool opens a list dialog, and item 0 is taken as one second per photo.
        tapTool(editor, R.drawable.ic_stop_watch_48dp);
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, 0, 0);
        tapTool(editor, R.drawable.ic_play_music_48dp);
        editor.findViewById(R.id.btn_add_sound).performClick();
        shadowOf(editor).receiveResult(waitForStarted(ChooseFileActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("KEY_FILE_PATH", music.getPath()));
        // The sound panel must show the chosen file's name.
        assertTrue(showsText(editor.findViewById(R.id.navigation_sound), "song.mp3"));

        shadowOf(editor).clickMenuItem(R.id.menu_action_save);
        String path = waitForStarted(ActivityShare.class).getStringExtra("path");
        // The video must be saved directly inside LoveVideoMaker360 on external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "LoveVideoMaker360"), new File(path).getParentFile());
        // compact=p=0:nk=1 prints bare values joined by |, one line per stream and then the
        // format, so the lines hold video|width|height, the audio stream, and the duration.
        String[] probe = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height:format=duration",
                "-of", "compact=p=0:nk=1", path).split("\n");
        assertEquals("video|480|480", probe[0]);
        // Separators are stripped because the audio line has no width or height values.
        assertEquals("audio", probe[1].replace("|", ""));
        // Two photos at one second each give 2.0 s, within 0.1.
        assertEquals(2.0, Double.parseDouble(probe[2]), 0.1);
        // The red photo then the blue one, tinted by the filter, with the frame's green border on top.
        int[] first = pixel(path, "0.5", 240, 240), second = pixel(path, "1.5", 240, 240), corner = pixel(path, "0.5", 2, 2);
        // At 0.5 s the red photo shows red above blue, and blue above 40 shows the filter's tint.
        // At 1.5 s blue above red shows the second photo.
        assertTrue(first[0] > first[2] && first[2] > 40 && second[2] > second[0]);
        // The corner pixel (2,2) must be green by more than 40 over both red and blue.
        assertTrue(corner[1] > corner[0] + 40 && corner[1] > corner[2] + 40);
        // get() throws NoSuchElementException if no progress dialog was ever shown.
        ProgressAlertDialog progress = (ProgressAlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ProgressAlertDialog).findFirst().get();
        assertEquals("100%", ((TextView) progress.findViewById(R.id.progress_percent)).getText().toString());
    }

    @Test
    public void frameListWithoutFilterSectionAndToolPressDraggedOff() throws Exception {
        // [^}]* stops at the first closing brace, so this removes the filter object and its
        // trailing comma only when that object has no nested braces.
        server.override("home.json", HomeConfigTest.homeJson().replaceFirst("\"filter\": \\{[^}]*\\},", ""));
        // The editor is built directly with one photo, skipping the main menu and the pick screen.
        VideoMakerActivity editor = Robolectric.buildActivity(VideoMakerActivity.class, new Intent(app, VideoMakerActivity.class)
                .putStringArrayListExtra("KEY_DATA_RESULT", new ArrayList<>(Arrays.asList(makeMedia("c.png", "color=red:s=64x64").getPath()))))
                .setup().get();
        View frames = editor.findViewById(R.id.navigation_frame);
        // A press on the frame tool dragged off it and released there selects nothing.
        View tool = editor.findViewById(R.drawable.ic_photo_frame_48dp);
        // The arguments are downTime, eventTime, action, x, y and metaState; the move to x=-300
        // leaves the tool's bounds, so the release lands outside it.
        tool.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tool.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -300, 1, 0));
        tool.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -300, 1, 0));
        // The frame panel must stay hidden after the press that was dragged off.
        assertEquals(View.GONE, frames.getVisibility());

        tapTool(editor, R.drawable.ic_photo_frame_48dp);
        assertEquals(View.VISIBLE, frames.getVisibility());
        String retry = editor.getString(R.string.label_touch_retry);
        // The wait ends on either a list or the retry text. The next assert demands the list, so
        // the retry state fails the test instead of hanging it.
        waitFor(() -> findList(frames) != null || showsText(frames, retry));
        assertNotNull(findList(frames));
        // The frame list must still hold 4 items after the filter section is removed from the
        // config.
        assertEquals(4, findList(frames).getAdapter().getItemCount());
    }
}
