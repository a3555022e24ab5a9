/*
 * Lets the user pick device images, either a single image (from the gallery or the camera) or an
 * ordered set of up to maxImages. Album rows come from MediaStore, one per folder; tapping one
 * loads that folder's images in the background into a three-column grid, and the back action
 * returns to the album list. In multi-pick mode each tap appends to selectedPaths, which feeds the
 * horizontal strip and is also mirrored into initialPaths. Two or more picks go through
 * ActivitySortPhoto before returning. The result goes back as the "KEY_DATA_RESULT" path list plus
 * a camera flag; gallery picks show a full-screen ad first.
 */
package com.aldaren.slideshow.videomaker.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdCallback;
import com.android.appsupport.internal.ads.AdViewListener;
import com.aldaren.slideshow.videomaker.R;
import com.aldaren.slideshow.videomaker.glide.GlideOptions;
import com.aldaren.slideshow.videomaker.glide.ImageLoader;
import com.aldaren.slideshow.videomaker.widget.TouchFeedback;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import unnamed.AlbumAdapter;
import unnamed.GroupItem;
import unnamed.ItemAdapter;
import unnamed.LabelledItem;
import unnamed.LoadingAdapter;
import unnamed.NetworkChecker;
import unnamed.StringUtils;
import unnamed.SelectablePhotoAdapter;
import unnamed.TaskExecutor;
import unnamed.ToastUtils;

public class ActivityPickImage extends ActivityPermission implements View.OnClickListener, ItemAdapter.OnItemClickListener {

    /**
     * Read from the "KEY_MAX_IMAGE" extra, defaulting to 100. The value 1 switches on single-pick
     * mode: the camera button is shown, the camera permission is requested, and the first grid tap
     * returns at once.
     */
    private int maxImages;
    private AlbumAdapter albumAdapter;
    private SelectablePhotoAdapter photoAdapter;
    private SelectedAdapter selectedAdapter;

    private TextView hintText;
    private TextView badgeText;

    private ActionBar actionBar;
    private FloatingActionButton floatingButton;

    private RecyclerView albumRecycler;
    private RecyclerView photoRecycler;
    private RecyclerView selectedRecycler;

    /**
     * Internal files/temp folder; the camera writes its capture to image.jpg here, and each
     * capture reuses that same name.
     */
    private File tempDir;

    /**
     * Ordered selection that SelectedAdapter reads directly and that returnResult sends back.
     * onActivityResult may replace it with the list from the sort screen.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Paths from the "KEY_FILE_PATH" extra, made non-null in onCreate and handed to
     * SelectablePhotoAdapter. onItemClick appends to it and removePathAt removes the first equal
     * entry, keeping it in step with selections.
     */
    private ArrayList<String> initialPaths;


    /**
     * Routed to onBackPressed so the toolbar arrow first steps back from the photo grid to the
     * album list instead of closing the screen.
     */
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };
    /**
     * Two separate ad rows, one inserted into the album list and one into the folder grid; each
     * keeps its own loading flag.
     */
    private final AdItem albumAdItem = new AdItem();
    private final AdItem folderAdItem = new AdItem();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_image);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.navigation_text_pick_image);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black_24dp);
        }
        toolbar.setNavigationOnClickListener(backClickListener);
        floatingButton = findViewById(R.id.floating_button_pick);

        albumRecycler = findViewById(R.id.recycler_view_album);
        photoRecycler = findViewById(R.id.recycler_view_photo);

        albumAdapter = new AlbumAdapter(this);
        albumAdapter.setOnItemClickListener(this);
        albumRecycler.setHasFixedSize(true);
        albumRecycler.setLayoutManager(new LinearLayoutManager(this));
        albumRecycler.setAdapter(albumAdapter);

        selectedRecycler = (RecyclerView)findViewById(R.id.recycler_view_selected);
        selectedRecycler.setHasFixedSize(true);
        // The strip is changed by single-item inserts and removals, so it uses the layout manager
        // that swallows layout errors.
        selectedRecycler.setLayoutManager(new CrashSafeLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedAdapter = new SelectedAdapter(this);
        selectedRecycler.setAdapter(selectedAdapter);

        Intent intent = getIntent();
        // With no intent or no extra the limit is 100; for example, an extra of 1 gives
        // single-pick mode and hides right_view.
        maxImages = intent != null ? intent.getIntExtra("KEY_MAX_IMAGE", 100) : 100;

        findViewById(R.id.right_view).setVisibility(maxImages == 1 ? View.GONE : View.VISIBLE);

        View cameraLayout = findViewById(R.id.action_camera);
        cameraLayout.setVisibility(maxImages == 1 ? View.VISIBLE : View.GONE);
        cameraLayout.setOnClickListener(this);
        initialPaths = intent != null ? intent.getStringArrayListExtra("KEY_FILE_PATH") : null;
        // Normalised to an empty list so the later add, iterate and clear calls need no null
        // checks.
        initialPaths = initialPaths != null ? initialPaths : new ArrayList<String>();

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Ad rows take all three columns as a full-width row; every photo takes one cell.
                // The null check covers lookups made before photoAdapter is assigned.
                return photoAdapter != null && photoAdapter.getItem(position) instanceof AdItem ? 3 : 1;
            }
        });
        // Given the same column count of 3 that the grid layout uses.
        photoAdapter = new SelectablePhotoAdapter(this, getColumnWidth(3), initialPaths);
        photoAdapter.setOnItemClickListener(this);
        photoRecycler.setHasFixedSize(true);
        photoRecycler.setLayoutManager(layoutManager);
        photoRecycler.setAdapter(photoAdapter);

        hintText = findViewById(R.id.txt_select_hint);
        badgeText = findViewById(R.id.badge);

        final View viewPick = findViewById(R.id.action_pick);
        TouchFeedback.setupTouchFeedback(viewPick, this);

        // The screen starts on the album list; the grid is shown only once FolderLoadTask delivers
        // its results.
        albumRecycler.setVisibility(View.VISIBLE);
        photoRecycler.setVisibility(View.GONE);

        // Any exception while setting the hint, the badge or the temp folder is ignored, so the
        // screen still opens.
        try {
            hintText.setText(getString(R.string.toast_min_photo, maxImages));
            badgeText.setText("[0/" + maxImages + "]");
            tempDir = new File(getFilesDir(), "temp");
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
        }
        catch (Exception ignore) {
        }
        // The result arrives in onStoragePermissionChecked. In single-pick mode the albums load at
        // once (storage was granted before the editor opened) and the permission asked for is the
        // camera, from the camera button; a grant opens it.
        if (maxImages == 1) {
            TaskExecutor.execute(new AlbumLoadTask(this));
        }
        else {
            ensureStoragePermission();
        }
    }

    @Override
    protected void onDestroy() {
        // Both selection lists are emptied when the activity is destroyed.
        selectedPaths.clear();
        initialPaths.clear();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When the grid is showing, back returns to the album list and restores the title; the
        // selection is kept. Otherwise the default behaviour closes the screen.
        if (photoRecycler.getVisibility() == View.VISIBLE) {
            albumRecycler.setVisibility(View.VISIBLE);
            photoRecycler.setVisibility(View.GONE);
            if (actionBar != null) {
                actionBar.setTitle(R.string.navigation_text_pick_image);
            }
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 1221 is the request code used by openCamera. A RESULT_OK alone is not trusted, so
            // the file must exist before it is used.
            if (requestCode == 1221) {
                File picture = new File(tempDir, "image.jpg");
                if (picture.exists()) {
                    // A capture replaces any earlier selection with the single new file and passes
                    // true, so no ad is shown.
                    selectedPaths.clear();
                    selectedPaths.add(picture.getAbsolutePath());
                    finishPicking(true);
                }
            }
            else if (requestCode == 1223) {
                ArrayList<String> paths = null;
                if (data != null) {
                    paths = data.getStringArrayListExtra("KEY_DATA_RESULT");
                }
                if (paths != null && paths.size() == selectedPaths.size()) {
                    selectedPaths.clear();
                    // SelectedAdapter reads the field on every call, so it sees the new list
                    // without being rebuilt.
                    selectedPaths = paths;
                }
                finishPicking(false);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // A visible album list means the tap was on an album row. Its extra is passed to
        // FolderLoadTask as the folder path, and its label becomes the title.
        if (albumRecycler.getVisibility() == View.VISIBLE) {
            LabelledItem item = (LabelledItem) albumAdapter.getItem(position);
            if (item != null && item.getExtra() != null) {
                if (actionBar != null) {
                    actionBar.setTitle(item.getLabel());
                }
                TaskExecutor.execute(new FolderLoadTask(this), item.getExtra());
            }
        }
        else if (maxImages == 1) {
            LabelledItem item = (LabelledItem) photoAdapter.getItem(position);
            if (item != null) {
                selectedPaths.clear();
                selectedPaths.add(item.getValue());
                finishPicking(false);
            }
        }
        else {
            LabelledItem item = (LabelledItem) photoAdapter.getItem(position);
            if (item != null) {
                // The limit is checked before adding; for example, with maxImages 3 and 3 already
                // picked, the tap only shows a toast.
                if (selectedPaths.size() >= maxImages) {
                    ToastUtils.showToast(this, R.string.toast_max_photo);
                    return;
                }
                selectedPaths.add(item.getValue());
                // Level 1 when more than one image is picked, matching onClick, which then opens
                // the sort screen; otherwise level 0.
                floatingButton.setImageLevel(selectedPaths.size() > 1 ? 1 : 0);
                // The path is also mirrored into initialPaths, and the tapped cell is redrawn.
                initialPaths.add(item.getValue());
                photoAdapter.notifyItemChanged(position);

                hintText.setVisibility(View.GONE);
                // The strip gains a new last row and scrolls to it, and the badge reads
                // "[count/max]", for example "[2/10]".
                selectedAdapter.notifyItemInserted(selectedPaths.size() - 1);
                selectedRecycler.scrollToPosition(selectedPaths.size() - 1);
                badgeText.setText("[" + selectedPaths.size() + "/" + maxImages + "]");
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        // The camera button reruns the permission check; a grant then reaches openCamera through
        // onStoragePermissionChecked.
        if (id != R.id.action_camera) {
            if (id == R.id.action_pick) {
                // Zero picks shows the hint as a toast, one pick returns directly, and two or more
                // open ActivitySortPhoto with request code 1223.
                if (selectedPaths.size() == 0) {
                    ToastUtils.showToast(this, getString(R.string.toast_min_photo, maxImages));
                }
                else if (selectedPaths.size() == 1) {
                    finishPicking(false);
                }
                else {
                    Intent intent = new Intent(this, ActivitySortPhoto.class);
                    intent.putStringArrayListExtra("KEY_FILE_PATH", selectedPaths);

                    startActivityForResult(intent, 1223);
                }
            }
        }
        else {
            ensureStoragePermission();
        }
    }

    @Override
    protected String[] getPermissions() {
        // Single-pick mode asks for the camera permission with its own message; other modes use
        // ActivityPermission's permissions and message.
        if (maxImages == 1) {
            return new String[]{Manifest.permission.CAMERA};
        }
        else {
            return super.getPermissions();
        }
    }

    @Override
    protected String getPermissionMessage() {
        if (maxImages == 1) {
            return getString(R.string.dialog_message_camera_permission);
        }
        else {
            return super.getPermissionMessage();
        }
    }

    @Override
    protected void onStoragePermissionChecked(boolean granted) {
        // A denial does nothing, so the album list stays empty.
        if (granted) {
            if (maxImages == 1) {
                openCamera();
            }
            else {
                TaskExecutor.execute(new AlbumLoadTask(this));
            }
        }
    }

    /**
     * Builds a FileProvider content URI for tempDir/image.jpg under the app's authority and asks a
     * camera app to write there. The URI grant flags let that app write to the file. The result
     * comes back as request code 1221. A toast appears if the device has no camera feature or no
     * app handles the intent; any exception, for example from getUriForFile, is printed and
     * ignored.
     */
    private void openCamera() {
        try {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                Uri outputUri = FileProvider.getUriForFile(this, "com.aldaren.slideshow.videomaker.provider", new File(tempDir, "image.jpg"));

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(intent, 1221);
                }
                else {
                    ToastUtils.showToast(this, "Camera not support this device.");
                }
            }
            else {
                ToastUtils.showToast(this, "Camera not support this device.");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Camera captures return immediately; every other path first shows a full-screen ad and
     * returns from its onComplete callback.
     */
    private void finishPicking(boolean fromCamera) {
        if (fromCamera) {
            returnResult(true);
        }
        else {
            showFullScreenAd(new AdCallback() {
                @Override
                public void onComplete() {
                    returnResult(false);
                }
            });
        }
    }

    /**
     * Returns selectedPaths and the camera flag with RESULT_OK, then closes the screen.
     */
    private void returnResult(boolean fromCamera) {
        Intent intent = new Intent();
        intent.putExtra("KEY_DATA_RESULT", selectedPaths);
        intent.putExtra("KEY_IMAGE_FROM_CAMERA", fromCamera);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The suffix check is case-sensitive and only matches all-lowercase or all-uppercase
     * extensions; for example, "a.jpg" and "a.JPG" match but "a.Jpg" does not.
     */
    public static boolean isImageFile(String path) {
        return (path.endsWith(".png")) || (path.endsWith(".PNG")) || (path.endsWith(".jpg")) || (path.endsWith(".JPG")) || (path.endsWith(".jpeg")) || (path.endsWith(".JPEG")) || (path.endsWith(".gif")) || (path.endsWith(".GIF"));
    }

    /**
     * Sorts newest first by the last-modified time of each item's extra path. Callers run it
     * before inserting ad rows. Any error thrown while sorting is swallowed.
     */
    public static void sortByModified(ArrayList<LabelledItem> fileList) {
        try {
            Collections.sort(fileList, new Comparator<LabelledItem>() {
                public int compare(LabelledItem lhs, LabelledItem rhs) {
                    return compareByModified(lhs, rhs);
                }

                public int compareByModified(LabelledItem a, LabelledItem b) {
                    Long lastModifiedA = new File(a.getExtra()).lastModified();
                    Long lastModifiedB = new File(b.getExtra()).lastModified();

                    // Comparing b to a gives descending order. For example, if A was modified at
                    // 100 and B at 200, compare(A, B) is positive, so B comes first. A missing
                    // file reports 0 and sorts last.
                    return lastModifiedB.compareTo(lastModifiedA);
                }
            });
        }
        catch (Throwable ignore) {
        }
    }

    /**
     * Reads the outer selectedPaths on every call, so each change to that list must be followed by
     * a matching notify call.
     */
    class SelectedAdapter extends LoadingAdapter {

        @Override
        public int getItemCount() {
            return selectedPaths.size();
        }

        @Override
        public ItemAdapter.ItemViewHolder createDefaultHolder(ViewGroup parent, int viewType) {
            return new SelectedViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.image_selected_item, parent, false));
        }

        @Override
        public void bindDefaultItem(final RecyclerView.ViewHolder holder, int position) {
            // getPathAt returns null for out-of-range positions, so such rows are left unbound.
            final String filePath = getPathAt(position);
            if (filePath != null && holder instanceof SelectedViewHolder) {
                final SelectedViewHolder itemHolder = (SelectedViewHolder) holder;
                ImageLoader.with(getContext())
                        .asBitmap()
                        .thumbnail(0.1f)
                        .load(filePath)
                        .apply(GlideOptions.thumbnailOptions())
                        .apply(GlideOptions.cacheOptions())
                        .into(itemHolder.thumbView);

                itemHolder.closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, because earlier removals shift rows.
                        // A holder with no adapter position yields -1, which removePathAt rejects.
                        removePathAt(holder.getAdapterPosition());
                    }
                });
            }
        }

        @Override
        public Object getItem(int position) {
            return getPathAt(position);
        }

        @Override
        public Object removeItem(int position) {
            return removePathAt(position);
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        SelectedAdapter(Context context) {
            super(context);
        }

        public String getPathAt(int position) {
            if (selectedPaths != null && position > -1 && position < selectedPaths.size()) {
                return selectedPaths.get(position);
            }
            return null;
        }

        /**
         * Removes the path and notifies the strip, shows the hint again once the list is empty,
         * and updates the badge and button level. It then drops the first equal entry from
         * initialPaths and redraws the first grid cell holding that path. Returns the removed
         * path, or null for a bad position or any error.
         */
        public String removePathAt(int position) {
            try {
                if (selectedPaths != null && position > -1 && position < selectedPaths.size()) {
                    String path = selectedPaths.get(position);
                    selectedPaths.remove(position);
                    selectedPaths.trimToSize();
                    notifyItemRemoved(position);

                    if (hintText != null) {
                        hintText.setVisibility(selectedPaths.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                    if (badgeText != null) {
                        badgeText.setText("[" + selectedPaths.size() + "/" + maxImages + "]");
                    }
                    floatingButton.setImageLevel(selectedPaths.size() > 1 ? 1 : 0);
                    // notify on pick photo
                    if (photoAdapter !=  null) {
                        for (Iterator<String> it = initialPaths.iterator(); it.hasNext();) {
                            String p = it.next();
                            if (p != null && StringUtils.equalsNonNull(p, path)) {
                                it.remove();
                                break;
                            }
                        }
                        // Scans the grid linearly; the cast also holds for ad rows, since AdItem
                        // extends LabelledItem.
                        for (int i = 0, size = photoAdapter.getItemCount(); i < size; i++) {
                            LabelledItem photo = (LabelledItem) photoAdapter.getItem(i);
                            if (photo != null && StringUtils.equalsNonNull(photo.getValue(), path)) {
                                photoAdapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                    return path;
                }
            }
            catch (Throwable ignore) {
            }
            return null;
        }
    }

    static class SelectedViewHolder extends ItemAdapter.ItemViewHolder {
        private ImageView thumbView;
        private ImageView closeView;

        SelectedViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.image_thumb);
            closeView = itemView.findViewById(R.id.image_close);
        }
    }

    /**
     * Swallows any Throwable from layout, so a failed pass leaves the strip as it was instead of
     * crashing.
     */
    class CrashSafeLayoutManager extends LinearLayoutManager {

        public CrashSafeLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            }
            catch (Throwable ignore) {
            }
        }
    }

    /**
     * Holds the activity only weakly, so a pending query does not keep a closed screen alive.
     */
    private static class AlbumLoadTask extends AsyncTask<Void, Void, ArrayList<LabelledItem>> {
        private WeakReference<ActivityPickImage> activityRef;

        AlbumLoadTask(ActivityPickImage activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected ArrayList<LabelledItem> doInBackground(Void... params) {
            return loadAlbums(params);
        }

        @Override
        protected void onPostExecute(ArrayList<LabelledItem> result) {
            onAlbumsLoaded(result);
        }

        /**
         * Queries the DATA column of MediaStore images in descending path order. It keeps the
         * first valid image of each parent folder, as a row built from the folder name, that image
         * and the folder path. Albums are then sorted, and the ad goes in at index 2 once there
         * are at least 2; for example, 5 albums give 6 rows with the ad third.
         */
        protected ArrayList<LabelledItem> loadAlbums(Void... params) {
            ActivityPickImage activity = activityRef.get();
            if (NetworkChecker.isActivityFinished(activity)) {
                return null;
            }
            ArrayList<LabelledItem> results = new ArrayList<>();
            try {
                Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String[] proj = new String[]{
                        MediaStore.Images.Media.DATA
                };
                Cursor cursor = activity.getContentResolver().query(images, proj, null, null, MediaStore.Images.Media.DATA + " DESC");
                // With no rows, or no DATA column, an empty list is returned and the adapter is
                // left untouched.
                if (cursor != null && cursor.getCount() > 0) {
                    String path;
                    File file;
                    int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (column != -1) {
                        ArrayList<String> paths = new ArrayList<>();
                        try {
                            while (cursor.moveToNext()) {
                                path = cursor.getString(column);
                                file = new File(path);
                                // A folder is recorded only when a valid image is found, so an
                                // unreadable file does not block a later image in the same folder.
                                if (file.exists() && !containsFolder(file.getParent(), paths) && isValidImage(file)) {
                                    paths.add(file.getParent());
                                    results.add(new LabelledItem(file.getParentFile().getName(), path, file.getParent()));
                                }
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                if (!results.isEmpty()) {
                    ActivityPickImage.sortByModified(results);
                    if (results.size() >= 2) {
                        results.add(2, activity.albumAdItem);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return results;
        }

        /**
         * Null or empty results keep the existing album rows.
         */
        protected void onAlbumsLoaded(ArrayList<LabelledItem> results) {
            ActivityPickImage activity = activityRef.get();
            if (NetworkChecker.isActivityFinished(activity)) {
                return;
            }
            if (results != null && !results.isEmpty() && activity.albumAdapter != null) {
                activity.albumAdapter.clear();
                activity.albumAdapter.addAll(results);
                activity.albumAdapter.notifyDataSetChanged();
            }
        }

        private boolean containsFolder(String path, ArrayList<String> paths) {
            return !paths.isEmpty() && paths.contains(path);
        }

        /**
         * A file counts as an image only if it is readable, non-empty and has one of the image
         * suffixes.
         */
        private boolean isValidImage(File file) {
            return file != null && file.canRead() && file.length() > 0 && ActivityPickImage.isImageFile(file.getName());
        }
    }

    private static class FolderLoadTask extends AsyncTask<String, Void, ArrayList<LabelledItem>> {
        private WeakReference<ActivityPickImage> activityRef;

        FolderLoadTask(ActivityPickImage activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected ArrayList<LabelledItem> doInBackground(String... params) {
            return loadImagesInFolder(params);
        }

        @Override
        protected void onPostExecute(ArrayList<LabelledItem> result) {
            onImagesLoaded(result);
        }

        /**
         * Lists only the image-named files directly inside the folder given in params[0]. Each one
         * is marked as selected if its path is already in selectedPaths. After sorting newest
         * first, the ad goes in at index 3 when there are at least 3 photos. With three columns
         * that index follows the first full row; for example, 7 photos give a row of 3, the ad
         * row, then 4.
         */
        protected ArrayList<LabelledItem> loadImagesInFolder(String... params) {
            ActivityPickImage activity = activityRef.get();
            if (NetworkChecker.isActivityFinished(activity)) {
                return null;
            }
            ArrayList<LabelledItem> results = new ArrayList<>();
            File folderFile = new File(params[0]);

            // A path that is not a directory, or a null listing, leaves the list empty.
            if (folderFile.isDirectory()) {
                File[] imageFiles = folderFile.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return isImageFile(name);
                    }
                });
                if (imageFiles != null) {
                    String filePath;
                    for (File file : imageFiles) {
                        filePath = file.getAbsolutePath();
                        results.add(new LabelledItem(file.getName(), filePath, filePath, activity.selectedPaths.contains(filePath)));
                    }
                    if (!results.isEmpty()) {
                        sortByModified(results);
                        if (results.size() >= 3) {
                            results.add(3, activity.folderAdItem);
                        }
                    }
                }
            }
            return results;
        }

        /**
         * The grid is shown whatever the results, but its contents are replaced only when results
         * is non-empty.
         */
        protected void onImagesLoaded(ArrayList<LabelledItem> results) {
            ActivityPickImage activity = activityRef.get();
            if (NetworkChecker.isActivityFinished(activity)) {
                return;
            }
            if (results != null && !results.isEmpty() && activity.photoAdapter != null) {
                activity.photoAdapter.clear();
                activity.photoAdapter.addAll(results);
                activity.photoAdapter.notifyDataSetChanged();
            }
            if (activity.albumRecycler != null) {
                activity.albumRecycler.setVisibility(View.GONE);
            }
            if (activity.photoRecycler != null) {
                activity.photoRecycler.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Ad row rendered as a group. renderGroup loads an ad view into the parent only when no load
     * is pending and the parent has no child. A failure clears the flag so a later render retries;
     * after a success the added child stops any reload.
     */
    private class AdItem extends LabelledItem implements GroupItem {

        private boolean adLoading;

        @Override
        public void renderGroup(final ViewGroup parent, int position) {
            if (NetworkChecker.isActivityFinished(ActivityPickImage.this)) {
                return;
            }
            if (!adLoading && parent != null && parent.getChildCount() == 0) {
                adLoading = true;
                ActivityPickImage.this.loadAdView(parent, null, new AdViewListener() {
                    @Override
                    public void onAdFailed(ViewGroup parent, String errorCode) {
                        adLoading = false;
                    }

                    @Override
                    public void onAdLoaded(ViewGroup parent, Object params) {
                    }
                });
            }
        }
    }
}
