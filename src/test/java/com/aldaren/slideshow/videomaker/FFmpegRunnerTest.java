/*
 * Tests the FFmpeg runner of the unnamed package in two ways. First it is used directly: the
 * binary is loaded from the stub server's architecture URL, and a real conversion of a 3-second
 * sine wave runs while a second command is refused. Then it is used through VideoMakerActivity: a
 * save is cancelled from the dialog shown when saving again, and an endless command is ended by
 * the runner's timeout. A last test checks that an offline start reports an error and leaves no
 * binary.
 */
package com.aldaren.slideshow.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.aldaren.slideshow.videomaker.activity.FFmpegActivity;
import com.aldaren.slideshow.videomaker.activity.VideoMakerActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import unnamed.BinaryLoadHandler;
import unnamed.CommandResponseHandler;
import unnamed.FFmpegRunner;
import unnamed.ServerUrls;

/**
 * The FFmpeg binary loaded from the server, commands run one at a time with progress, and
 * long commands killed from the already-running dialog or by the timeout.
 */
public class FFmpegRunnerTest extends AppTestBase {
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty log. Callbacks
     * append to it, and the asserts compare its order.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void loadsBinaryAndRunsOneCommandAtATimeWithProgress() throws Exception {
        File in = new File(app.getCacheDir(), "in.wav"), out = new File(app.getCacheDir(), "out.mp3");
        // Produces the 3-second input whose length the progress percentages are measured against.
        VideoEditorTest.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=3", in.getPath());
        FFmpegRunner runner = FFmpegRunner.getInstance(app);
        runner.loadBinary(new String[]{ServerUrls.getFfmpegUrl()}, new BinaryLoadHandler() {
            public void onSuccess() { events.add("loaded"); }
            public void onFailure() { events.add("not loaded"); }
            public void onFinish() { events.add("finish"); }
        });
        waitFor(() -> events.contains("finish"));
        // Exactly two events: success of the load, then finish, with no failure in between.
        assertEquals(Arrays.asList("loaded", "finish"), events);
        events.clear();

        CommandResponseHandler handler = new CommandResponseHandler(0) {
            public void onStart() { events.add("start"); }
            public void onProgress(String message, float progress, long seconds) { events.add("progress " + (int) progress); }
            public void onSuccess(long ms) { events.add("success"); }
            public void onFailure(String message) { events.add("failure " + message); }
            public void onFinish() { events.add("finish"); }
        };
        // The first command is still running when the next call is made, so the runner must refuse
        // it.
        runner.execute(new String[]{"-y", "-i", in.getPath(), out.getPath()}, handler);
        try {
            runner.execute(new String[]{"-version"}, handler);
            fail("a second command ran");
        } catch (IllegalStateException expected) {
        }
        waitFor(() -> events.contains("finish"));
        // The order expected is start, then progress lines, then success and finish as the last
        // two entries. The last progress line is therefore third from the end.
        assertEquals(events.toString(), "start", events.get(0));
        // The time reached against the input's 3 s.
        assertTrue(events.toString(), events.get(events.size() - 3).matches("progress (9[5-9]|100)"));
        assertEquals(Arrays.asList("success", "finish"), events.subList(events.size() - 2, events.size()));
        // The runner must report idle again after finish, or the next command would be refused.
        assertFalse(runner.isCommandRunning());
        assertTrue(out.length() > 0);
    }

    @Test
    public void binaryUrlNamesTheDevicesArchitecture() {
        // Robolectric's device is an ARM phone.
        assertTrue(ServerUrls.getFfmpegUrl().endsWith("/armeabi-v7a/ffmpeg"));
    }

    @Test
    public void longCommandsAreKilledFromTheDialogOrByTimeout() throws Exception {
        // Forty copies of the same small red JPEG, so the slideshow is long enough to still be
        // running when it is cancelled.
        ArrayList<String> photos = new ArrayList<>(Collections.nCopies(40,
                VideoEditorTest.makeMedia("a.jpg", "color=red:s=64x64").getPath()));
        VideoMakerActivity editor = Robolectric.buildActivity(VideoMakerActivity.class,
                new Intent(app, VideoMakerActivity.class).putStringArrayListExtra("KEY_DATA_RESULT", photos)).setup().get();
        // The editor loads the binary on its own, and commands can only run once the file is
        // executable.
        waitFor(() -> new File(editor.getFilesDir(), "ffmpeg").canExecute());
        // -re reads the infinite anullsrc source at real-time speed, and the null output never
        // ends it. Only a kill or the timeout stops this command.
        String[] endless = {"-re", "-f", "lavfi", "-i", "anullsrc", "-f", "null", "-"};
        FFmpegActivity.CommandCallback callback = new FFmpegActivity.CommandCallback() {
            public void onResult(boolean success) { events.add("result " + success); }
            public void onProgress(String message, float progress, long seconds) { events.add("progress"); }
            public void onComplete() { events.add("complete"); }
        };

        // A two-minute video, killed once its file is begun, leaves no file behind.
        File output = new File(Environment.getExternalStorageDirectory(), "LoveVideoMaker360");
        shadowOf(editor).clickMenuItem(R.id.menu_action_save);
        // It waits until the output folder holds a file, so the cancel must also remove a file
        // that already exists.
        waitFor(() -> editor.isCommandRunning() && output.list().length > 0);
        // Saving again while a command runs opens the dialog, and its negative button kills the
        // command.
        shadowOf(editor).clickMenuItem(R.id.menu_action_save);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !editor.isCommandRunning());
        assertEquals(editor.getString(R.string.toast_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, output.list().length);

        // With the timeout set to 1000, the endless command below can end only by the timeout.
        FFmpegRunner.getInstance(app).setTimeout(1000);
        editor.runCommand(endless, callback);
        waitFor(() -> {
            // Each poll also moves the main looper's clock on 100 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return events.contains("complete");
        });
        // A timed-out command reports failure and then completes.
        assertEquals(Arrays.asList("result false", "complete"), events.subList(events.size() - 2, events.size()));
    }

    @Test
    public void failedLoadOfflineShowsError() throws Exception {
        // Offline before the editor starts, so its attempt to load the binary fails.
        goOffline();
        VideoMakerActivity editor = Robolectric.buildActivity(VideoMakerActivity.class,
                new Intent(app, VideoMakerActivity.class).putStringArrayListExtra("KEY_DATA_RESULT",
                        new ArrayList<>(Collections.singletonList("/none.jpg")))).setup().get();
        waitFor(() -> editor.getString(R.string.toast_error).equals(ShadowToast.getTextOfLatestToast()));
        // A failed download must not leave a partial binary behind.
        assertFalse(new File(editor.getFilesDir(), "ffmpeg").exists());
    }
}
