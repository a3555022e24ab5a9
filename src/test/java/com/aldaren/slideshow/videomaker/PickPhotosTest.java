/*
 * Drives photo picking end to end. MediaProvider, registered under MediaStore.AUTHORITY before
 * each test, serves image rows from an in-memory SQLite table, and photo writes real ffmpeg images
 * and inserts their paths into it. row scrolls a RecyclerView and polls the main looper until the
 * holder at a position is laid out; tap, marked and openAlbum build on it. A multi pick passes
 * through ActivitySortPhoto and returns its paths under KEY_DATA_RESULT, while a single pick
 * returns at once; the camera path and the storage permission dialogs are covered too. Robolectric
 * does not chain activity results, so each result is delivered by hand with receiveResult under
 * the intent that started the screen.
 */
package com.aldaren.slideshow.videomaker;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldaren.slideshow.videomaker.activity.ActivityMainMenu;
import com.aldaren.slideshow.videomaker.activity.ActivityPickImage;
import com.aldaren.slideshow.videomaker.activity.ActivityShare;
import com.aldaren.slideshow.videomaker.activity.ActivitySortPhoto;
import com.aldaren.slideshow.videomaker.activity.VideoMakerActivity;
import com.aldaren.slideshow.videomaker.widget.NavigationPhotoView;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import unnamed.GroupItem;
import unnamed.LabelledItem;
import unnamed.LoadingAdapter;

/**
 * Picking photos from the main menu's Video maker button, and the single pick with the camera.
 */
public class PickPhotosTest extends AppTestBase {
    /**
     * Both storage permissions, in the order the menu asks for them, as the denied test checks.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Set before each test; photo paths are relative to it.
     */
    private File storage;

    @Before
    public void setUpDevice() {
        storage = Environment.getExternalStorageDirectory();
        // Registers MediaProvider under the media-store authority, so the test's inserts and the
        // app's media-store queries both reach its table.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    private ActivityMainMenu mainMenu() throws Exception {
        ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
        // No house interstitial is ready, so each ad step goes on at once.
        setStatic("com.android.appsupport.internal.ads.activity.AdActivity", "interstitial", null);
        return menu;
    }

    /**
     * A real image made with ffmpeg, registered in the media store.
     */
    private String photo(String name, long modified) throws Exception {
        File file = new File(storage, name);
        file.getParentFile().mkdirs();
        // A 32x32 red color source, one frame. -update 1 lets ffmpeg's image writer write one file
        // to a plain name with no number pattern.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=red:s=32x32",
                "-frames:v", "1", "-update", "1", file.getPath()).inheritIO().start().waitFor());
        // The picker orders photos by this time, newest first: the album test expects d, c, b, a
        // for 4000 down to 1000.
        file.setLastModified(modified);
        ContentValues values = new ContentValues();
        // Only the path is stored, as MediaProvider's table holds just _id and _data.
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    private static ActivityPickImage openPicker(Intent intent) {
        ActivityPickImage pick = Robolectric.buildActivity(ActivityPickImage.class, intent).setup().get();
        // Waits until the album list holds at least one item, so later taps find rows.
        waitFor(() -> list(pick, R.id.recycler_view_album).getAdapter().getItemCount() > 0);
        return pick;
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // scrollToPosition only requests a layout. The loop idles the looper 20 ms at a time until
        // the holder exists and no layout is pending, so the returned view is bound and placed.
        list.scrollToPosition(position);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.findViewHolderForAdapterPosition(position) != null && !list.isLayoutRequested();
        });
        return list.findViewHolderForAdapterPosition(position);
    }

    private static void tap(RecyclerView list, int position) {
        row(list, position).itemView.performClick();
    }

    private static RecyclerView openAlbum(ActivityPickImage pick, int position) {
        tap(list(pick, R.id.recycler_view_album), position);
        // Tapping an album swaps to the photo list. The same view is found each time, and the
        // album test reuses an earlier reference after reopening an album.
        waitFor(() -> list(pick, R.id.recycler_view_photo).getVisibility() == View.VISIBLE);
        return list(pick, R.id.recycler_view_photo);
    }

    /**
     * The rows' labels (folder or file names), "ad" for the ad row.
     */
    private static List<String> labels(RecyclerView list) {
        // Reads the adapter's items, not the visible rows, so off-screen items count too. Each
        // GroupItem becomes "ad"; any other item must be a LabelledItem or the cast fails.
        return ((LoadingAdapter<?>) list.getAdapter()).getItems().stream()
                .map(item -> item instanceof GroupItem ? "ad" : ((LabelledItem) item).getLabel()).collect(Collectors.toList());
    }

    private static boolean marked(RecyclerView photos, int position) {
        // A photo counts as picked when its highlight view is visible.
        return row(photos, position).itemView.findViewById(R.id.highlight).getVisibility() == View.VISIBLE;
    }

    private static String badge(Activity pick) {
        // Badge text takes the form [picked/limit], such as [3/100].
        return ((TextView) pick.findViewById(R.id.badge)).getText().toString();
    }

    /**
     * Touch and release on the Pick button, which TouchFeedback turns into a click.
     */
    private static void pressPick(Activity pick) {
        View view = pick.findViewById(R.id.action_pick);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Presses the newest dialog's positive button and idles the looper so the work it posts runs.
     * The dialog is returned so its button text can still be read.
     */
    private static AlertDialog clickPositive() {
        AlertDialog dialog = (AlertDialog) latestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static ArrayList<String> result(Activity activity) {
        // Checks that the activity finished with RESULT_OK before reading its KEY_DATA_RESULT
        // paths.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringArrayListExtra("KEY_DATA_RESULT");
    }

    @Test
    public void picksSortedPhotosForTheEditor() throws Exception {
        photo("DCIM/Camera/a.jpg", 1000);
        String b = photo("DCIM/Camera/b.PNG", 2000);
        String c = photo("DCIM/Camera/c.jpeg", 3000);
        photo("DCIM/Camera/d.jpg", 4000);
        // notes.txt is neither an image nor in the media store, and the Camera labels below leave
        // it out.
        Files.write(new File(storage, "DCIM/Camera/notes.txt").toPath(), "not a photo".getBytes());
        String e = photo("Pictures/Old/e.jpg", 1000);
        photo("Download/f.gif", 1000);
        // Folder times order the albums Camera (30000), Download (20000), Old (10000), and the ad
        // row falls after the second.
        new File(storage, "DCIM/Camera").setLastModified(30000);
        new File(storage, "Download").setLastModified(20000);
        new File(storage, "Pictures/Old").setLastModified(10000);
        shadowOf(app).grantPermissions(STORAGE);
        ActivityMainMenu menu = mainMenu();
        menu.findViewById(R.id.ll_video_maker).performClick();
        Intent pickIntent = waitForStarted(ActivityPickImage.class);
        ActivityPickImage pick = openPicker(pickIntent);
        assertEquals(asList("Camera", "Download", "ad", "Old"), labels(list(pick, R.id.recycler_view_album)));
        pressPick(pick);
        // With nothing picked, Pick only shows the toast, whose string takes 100, the same limit
        // the badge shows.
        assertEquals(pick.getString(R.string.toast_min_photo, 100), ShadowToast.getTextOfLatestToast());

        RecyclerView photos = openAlbum(pick, 0);
        // Newest first, with the ad row after the third photo.
        assertEquals(asList("d.jpg", "c.jpeg", "b.PNG", "ad", "a.jpg"), labels(photos));
        // Taps positions 0, 1, 2, which are d, c and b.
        for (int i = 0; i < 3; i++) tap(photos, i);
        assertEquals("[3/100]", badge(pick));
        assertEquals(View.GONE, pick.findViewById(R.id.txt_select_hint).getVisibility());
        // Position 4 is a.jpg, which was not tapped; position 3 is the ad.
        assertTrue(marked(photos, 0) && marked(photos, 2) && !marked(photos, 4));
        RecyclerView strip = list(pick, R.id.recycler_view_selected);
        assertEquals(3, strip.getAdapter().getItemCount());
        // The strip keeps picks in tap order, so closing its row 0 drops d.jpg and unmarks photo
        // 0.
        row(strip, 0).itemView.findViewById(R.id.image_close).performClick();
        assertEquals("[2/100]", badge(pick));
        assertTrue(!marked(photos, 0));

        pick.onBackPressed();
        // Album 3 is Old, whose row 0 is e.jpg, so picks span albums; reopening Camera shows c and
        // b still marked and d still unmarked.
        tap(openAlbum(pick, 3), 0);
        pick.onBackPressed();
        openAlbum(pick, 0);
        assertTrue(!marked(photos, 0) && marked(photos, 1) && marked(photos, 2));

        // The picks now stand in tap order as c, b, e.
        pressPick(pick);
        Intent sortIntent = waitForStarted(ActivitySortPhoto.class);
        // The sort screen gets its own copy of the list, as through the system's parcel.
        Parcel parcel = Parcel.obtain();
        sortIntent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ActivitySortPhoto sort = Robolectric.buildActivity(ActivitySortPhoto.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        RecyclerView grid = list(sort, R.id.recycler_view_selected);
        // dragCallback is private, so it is read by reflection; calling onMove on it reorders
        // without a drag gesture.
        Field drag = ActivitySortPhoto.class.getDeclaredField("dragCallback");
        drag.setAccessible(true);
        ((ItemTouchHelper.Callback) drag.get(sort)).onMove(grid, row(grid, 0), row(grid, 2));
        shadowOf(sort).clickMenuItem(R.id.menu_action_done);

        // The sort result is relayed to the picker by hand, and the picker finishes with the same
        // order.
        shadowOf(pick).receiveResult(sortIntent, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
        assertEquals(asList(b, e, c), result(pick));
        // The menu passes the picker's paths on unchanged to the editor it starts.
        shadowOf(menu).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals(asList(b, e, c), waitForStarted(VideoMakerActivity.class).getStringArrayListExtra("KEY_DATA_RESULT"));
    }

    /**
     * The editor's add slot opens the single pick; its camera button's capture writes the shot (or
     * nothing) and the picker's result goes back to the editor.
     */
    private ActivityPickImage shoot(VideoMakerActivity editor, byte[] shot) throws Exception {
        // The photo strip's first child is its RecyclerView; the last item is the add slot.
        RecyclerView strip = (RecyclerView) ((ViewGroup) editor.findViewById(R.id.navigation_photo)).getChildAt(0);
        tap(strip, strip.getAdapter().getItemCount() - 1);
        Intent open = waitForStarted(ActivityPickImage.class);
        // KEY_MAX_IMAGE of 1 makes a single pick, which hides right_view.
        assertEquals(1, open.getIntExtra("KEY_MAX_IMAGE", 0));
        ActivityPickImage pick = openPicker(open);
        assertEquals(View.GONE, pick.findViewById(R.id.right_view).getVisibility());
        pick.findViewById(R.id.action_camera).performClick();
        // On the first shot CAMERA is not granted yet: the picker explains in a dialog, then asks
        // for it. The grant is set on the shadow app and fed back through
        // onRequestPermissionsResult with code 1003. Later shots skip this block.
        if (app.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            clickPositive();
            String[] asked = shadowOf(pick).getLastRequestedPermission().requestedPermissions;
            assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked);
            shadowOf(app).grantPermissions(asked);
            pick.onRequestPermissionsResult(1003, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // The capture was started for a result; its EXTRA_OUTPUT Uri is where a camera would write
        // the picture.
        Intent capture = shadowOf(pick).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        if (shot != null) {
            // The test writes the shot through the content resolver; a null shot writes nothing.
            try (OutputStream out = app.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                out.write(shot);
            }
        }
        // RESULT_OK with no data intent, the answer a camera gives once it has saved to
        // EXTRA_OUTPUT.
        shadowOf(pick).receiveResult(capture, Activity.RESULT_OK, null);
        if (shot != null) {
            // With a shot written, the picker finishes at once with one path whose bytes equal the
            // shot and marks the result KEY_IMAGE_FROM_CAMERA.
            ArrayList<String> paths = result(pick);
            assertEquals(1, paths.size());
            assertArrayEquals(shot, Files.readAllBytes(new File(paths.get(0)).toPath()));
            assertTrue(shadowOf(pick).getResultIntent().getBooleanExtra("KEY_IMAGE_FROM_CAMERA", false));
            shadowOf(editor).receiveResult(open, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        }
        return pick;
    }

    @Test
    public void singlePickTakesPhotosWithTheCameraIntoTheEditor() throws Exception {
        byte[] red = Files.readAllBytes(new File(photo("DCIM/shot.jpg", 1000)).toPath());
        byte[] blue = Files.readAllBytes(VideoEditorTest.makeMedia("blue.jpg", "color=blue:s=32x32").toPath());
        String gif = VideoEditorTest.makeMedia("green.gif", "color=green:s=48x32").getPath();
        shadowOf(app).grantPermissions(STORAGE);
        // The camera feature plus an activity that resolves ACTION_IMAGE_CAPTURE lets the picker
        // find a camera to start.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        VideoMakerActivity editor = Robolectric.buildActivity(VideoMakerActivity.class, new Intent(app, VideoMakerActivity.class)
                .putStringArrayListExtra("KEY_DATA_RESULT", new ArrayList<>(asList(gif)))).setup().get();
        // Saving later runs the app's ffmpeg file, so this waits until it is executable.
        waitFor(() -> new File(editor.getFilesDir(), "ffmpeg").canExecute());

        shoot(editor, red);
        shoot(editor, blue);
        // A capture that writes nothing hands back no earlier shot.
        assertFalse(shoot(editor, null).isFinishing());
        NavigationPhotoView strip = editor.findViewById(R.id.navigation_photo);
        // Four slots are read. Index 3 is null, showing the empty capture added no photo after the
        // two shots.
        List<String> listed = asList(strip.getPhoto(0), strip.getPhoto(1), strip.getPhoto(2), strip.getPhoto(3));
        assertEquals(gif, listed.get(0));
        assertArrayEquals(red, Files.readAllBytes(new File(listed.get(1)).toPath()));
        assertArrayEquals(blue, Files.readAllBytes(new File(listed.get(2)).toPath()));
        assertEquals(null, listed.get(3));

        shadowOf(editor).clickMenuItem(R.id.menu_action_save);
        String video = waitForStarted(ActivityShare.class).getStringExtra("path");
        // Three seconds a photo: the GIF's green, then the red shot, then the blue one.
        int[] green = VideoEditorTest.pixel(video, "1.5", 240, 240), first = VideoEditorTest.pixel(video, "4.5", 240, 240),
                second = VideoEditorTest.pixel(video, "7.5", 240, 240);
        // Each frame is sampled mid-photo at 1.5, 4.5 and 7.5 s, at pixel 240, 240. Each check
        // needs one RGB channel to beat the other two by more than 40.
        assertTrue(green[1] > green[0] + 40 && green[1] > green[2] + 40);
        assertTrue(first[0] > first[1] + 40 && first[0] > first[2] + 40);
        assertTrue(second[2] > second[0] + 40 && second[2] > second[1] + 40);
    }

    @Test
    public void onePhotoReturnsAtOnce() throws Exception {
        String a = photo("DCIM/a.jpg", 1000);
        String b = photo("DCIM/b.jpg", 2000);
        shadowOf(app).grantPermissions(STORAGE);
        ActivityPickImage single = openPicker(new Intent(app, ActivityPickImage.class).putExtra("KEY_MAX_IMAGE", 1));
        // In DCIM, position 1 is a.jpg because b (2000) is newer. With KEY_MAX_IMAGE 1 the tap
        // alone finishes the picker.
        tap(openAlbum(single, 0), 1);
        assertEquals(asList(a), result(single));

        ActivityPickImage pick = openPicker(new Intent(app, ActivityPickImage.class));
        // With no limit extra, one tap and Pick return the lone photo directly, with no sort
        // screen started.
        tap(openAlbum(pick, 0), 0);
        pressPick(pick);
        assertEquals(asList(b), result(pick));
    }

    @Test
    public void limitAndShortSortResultKeepTheSelection() throws Exception {
        String oldest = photo("DCIM/0.jpg", 1000);
        List<String> picked = new ArrayList<>();
        // Copies 100.jpg down to 1.jpg get times 101000 down to 2000, so newest first lists
        // 100.jpg first and 0.jpg (1000) last; picked keeps that order.
        for (int i = 100; i > 0; i--) {
            File copy = new File(storage, "DCIM/" + i + ".jpg");
            Files.copy(new File(oldest).toPath(), copy.toPath());
            copy.setLastModified(1000 + i * 1000);
            picked.add(copy.getPath());
        }
        shadowOf(app).grantPermissions(STORAGE);
        ActivityPickImage pick = openPicker(new Intent(app, ActivityPickImage.class));
        RecyclerView photos = openAlbum(pick, 0);
        // Position 3 is the ad row and is skipped, so 101 photos are tapped. The last tap, on
        // 0.jpg, is over the limit of 100 and only raises the max toast.
        for (int i = 0; i < 102; i++) {
            if (i != 3) tap(photos, i);
        }
        assertEquals("[100/100]", badge(pick));
        assertEquals(pick.getString(R.string.toast_max_photo), ShadowToast.getTextOfLatestToast());

        pressPick(pick);
        // The sort screen answers with just one path, yet the picker still returns all 100 picks
        // in tap order.
        shadowOf(pick).receiveResult(waitForStarted(ActivitySortPhoto.class), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("KEY_DATA_RESULT", new ArrayList<>(asList(oldest))));
        assertEquals(picked, result(pick));
    }

    @Test
    public void deniedStorageAsksAgainThenOpensSettings() throws Exception {
        ActivityMainMenu menu = mainMenu();
        menu.findViewById(R.id.ll_video_maker).performClick();
        // First try: the explanation dialog's positive button reads OK and leads to a request for
        // both storage permissions.
        assertEquals("OK", clickPositive().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        String[] asked = shadowOf(menu).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(STORAGE, asked);
        // Both permissions are refused through the callback with code 1003.
        menu.onRequestPermissionsResult(1003, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        menu.findViewById(R.id.ll_video_maker).performClick();
        // After a refusal the same button offers Settings, which opens this app's details page
        // through a package: Uri.
        assertEquals("Settings", clickPositive().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        menu.findViewById(R.id.ll_video_maker).performClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void storageGrantedWhileOfflineOpensThePicker() throws Exception {
        goOffline();
        ActivityMainMenu menu = mainMenu();
        menu.findViewById(R.id.ll_video_maker).performClick();
        clickPositive();
        shadowOf(app).grantPermissions(STORAGE);
        // Storage granted while offline still leads straight to the picker.
        menu.onRequestPermissionsResult(1003, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitForStarted(ActivityPickImage.class);
    }

    /**
     * The device's media store as far as the picker reads it: image rows with their file path.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * An in-memory database from create(null), so rows last only as long as this provider.
         * setUpDevice registers a new provider before each test.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Only _id and _data exist; a projection naming any other column makes SQLite throw.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The Uri is ignored: every query reads the one images table, with projection,
            // selection and sort order passed through.
            return db.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns the new row id, or -1 on failure, which is appended to the
            // caller's Uri.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
