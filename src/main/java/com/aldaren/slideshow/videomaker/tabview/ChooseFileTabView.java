/*
 * Lets the user pick an .mp3 or .aac file, either from the device's audio media store or by
 * browsing folders under an app directory. The chosen file can be previewed and given a trim range
 * in a TrimDialog, and a path is then returned to the activity. Tapping a file prepares the shared
 * MediaPlayerWrapper, which opens the dialog when ready. The dialog's callbacks onTurn,
 * onRangeChanged, onConfirm and onCancel then drive playback and a repeating progress ticker on
 * the UI handler. Tapping a folder or the way-up entry changes currentFolder and reloads through
 * LoadFilesTask, which refills the existing adapter instead of rebuilding the view.
 */
package com.aldaren.slideshow.videomaker.tabview;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.aldaren.slideshow.videomaker.R;
import com.aldaren.slideshow.videomaker.activity.FFmpegActivity;
import com.aldaren.slideshow.videomaker.activity.MediaPlayerWrapper;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AppDirs;
import unnamed.AudioCommands;
import unnamed.FileChooserAdapter;
import unnamed.ItemAdapter;
import unnamed.LoadingDialogManager;
import unnamed.TaskExecutor;
import unnamed.TrimDialog;

public abstract class ChooseFileTabView extends AbstractTabView<File>
        implements ItemAdapter.OnItemClickListener, TrimDialog.TrimListener {
    /**
     * Path of the last tapped audio file, returned by returnSelected; null until a file is tapped.
     */
    public String selectedPath;
    public int selectedPosition;
    public boolean useMediaStore;
    /**
     * Folder being browsed. It stays null in media-store mode.
     */
    public File currentFolder;
    /**
     * Parent of the starting folder. Navigation stops one level below it, so the starting folder
     * is the top level.
     */
    public String rootPath;
    private FileChooserAdapter adapter;
    /**
     * Trim range in whole seconds as set by the dialog, and the track length in seconds read when
     * the player is prepared.
     */
    private int trimStart, trimEnd, duration;
    /**
     * Listings are looked up here by absolute folder path before the disk is read; the map is
     * cleared on detach.
     */
    private Map<String, ArrayList<File>> folderCache = new ConcurrentHashMap<>();
    private TrimDialog trimDialog;
    private final MediaPlayerWrapper player = new MediaPlayerWrapper();
    private Handler handler = new Handler();
    /**
     * While playing, reposts itself every 500 ms and reports the position in seconds to the
     * dialog. It pauses once the position passes trimEnd; for example, with trimEnd 30 it stops at
     * elapsed 31. A trimEnd of 0 sets no end limit. Not reposting is what ends the loop.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            try {
                int elapsed = player.getCurrentPosition() / 1000;
                // Stop playback once the end of the selected range is passed
                if (trimEnd > 0 && elapsed > trimEnd) {
                    onTurn(false, false);
                } else {
                    if (trimDialog != null) {
                        trimDialog.setStartTime(elapsed);
                    }
                    handler.postDelayed(this, 500);
                }
            } catch (Throwable ignored) {
            }
        }
    };

    public ChooseFileTabView(Activity context, boolean useMediaStore) {
        super(context);
        this.useMediaStore = useMediaStore;
        // In folder mode the starting folder and root must be set before getData, because
        // loadItems returns null without them.
        if (!useMediaStore) {
            currentFolder = AppDirs.getDir(context, "");
            rootPath = currentFolder.getParent();
            // The subclass hook receives the starting folder before any listing has loaded.
            onFolderSelected(currentFolder);
        }
        getData();
    }

    public abstract void onFolderSelected(File folder);

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        folderCache.clear();
        releasePlayer();
    }

    @Override
    protected ArrayList<File> loadItems() {
        ArrayList<File> items = null;
        try {
            if (useMediaStore) {
                String[] projection = new String[]{MediaStore.Audio.Media.DATA};
                Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                Cursor cursor = activity.getContentResolver()
                        .query(contentUri, projection, null, null, MediaStore.Audio.Media.DATA + " ASC");
                items = new ArrayList<>();
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // getColumnIndexOrThrow throws if the column is missing. The catch below
                        // then returns the empty list already created, which leads to the retry
                        // button.
                        int column = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                        if (column != -1) {
                            do {
                                // A row with no path is skipped.
                                if (cursor.isNull(column)) {
                                    // In a do-while loop, continue still evaluates moveToNext, so
                                    // the cursor advances past the skipped row.
                                    continue;
                                }
                                File item = new File(cursor.getString(column));
                                if (isAudioFile(item.getName())) {
                                    items.add(item);
                                }
                            } while (cursor.moveToNext());
                        }
                    }
                    cursor.close();
                }
            } else if (currentFolder != null && rootPath != null) {
                final String folderPath = currentFolder.getAbsolutePath();
                // Only a cached non-empty list is reused; a missing or empty entry lists the
                // folder again from disk.
                items = folderCache.get(folderPath);
                if (items == null || items.isEmpty()) {
                    items = listAudioFiles(currentFolder);
                    Collections.sort(items, new Comparator<File>() {
                        @Override
                        public int compare(File lhs, File rhs) {
                            return lhs.getName().compareToIgnoreCase(rhs.getName());
                        }
                    });
                    // Below the root the folder itself is listed first as the way back up
                    if (!currentFolder.getParent().equals(rootPath)) {
                        items.add(0, currentFolder);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    @Override
    protected void showList(ArrayList<File> items) {
        super.showList(items);
        View view = activity.getLayoutInflater()
                .inflate(R.layout.layout_recycler_view, this, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new FileChooserAdapter(activity, items) {
            @Override
            public boolean isParentEntryShown() {
                // The method is always true for the media store. In folder mode it is true only
                // when currentFolder's parent is non-empty and equals rootPath, which means the
                // starting folder is shown.
                if (useMediaStore) {
                    return true;
                } else {
                    String parentFilePath = null;
                    if (currentFolder != null && rootPath != null) {
                        parentFilePath = currentFolder.getParent();
                    }
                    return !(TextUtils.isEmpty(parentFilePath)
                            || !parentFilePath.equals(rootPath));
                }
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        setGravity(Gravity.TOP);
        addView(view);
    }

    @Override
    public void onItemClick(View view, final int position) {
        // Set when the folder changes and the list must be reloaded.
        boolean changed = false;
        this.selectedPosition = position;
        final File file = (File) adapter.getItem(position);
        if (file != null && isAudioFile(file.getName())) {
            selectedPath = file.getPath();
            adapter.setSelectedPosition(position);

            // The listener is set before prepare so it is in place when preparing finishes. It
            // reads the duration, opens a new TrimDialog and starts playback through onTurn(true,
            // true). If any of these steps throws, the dialog reference is dropped.
            player.setPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    try {
                        duration = player.getDuration() / 1000;
                        FragmentActivity fragmentActivity = (FragmentActivity) activity;
                        trimDialog = TrimDialog.newInstance(file.getName(), duration);
                        trimDialog.setListener(ChooseFileTabView.this);
                        trimDialog.show(fragmentActivity.getSupportFragmentManager(),
                                TrimDialog.class.getSimpleName());
                        onTurn(true, true);
                    } catch (Throwable ignored) {
                        trimDialog = null;
                    }
                }
            });
            player.prepare(selectedPath, false, true);
        } else {
            // Below the top, position 0 is the current folder listed as the way up, so its parent
            // becomes the new folder. Any other entry that is not an audio file is entered as a
            // folder.
            if (position == 0 && currentFolder != null
                    && rootPath != null && !currentFolder.getParent().equals(rootPath)) {
                if (file != null) {
                    currentFolder = file.getParentFile();
                    changed = true;
                }
            } else {
                currentFolder = file;
                changed = true;
            }
        }

        // Reloading applies only in folder mode. The selection is cleared without a redraw because
        // the task refills and notifies the adapter when it delivers.
        if (changed && !useMediaStore && adapter != null) {
            adapter.setSelectedPositionWithoutNotify(-1);
            TaskExecutor.execute(new LoadFilesTask(this));
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only GONE pauses playback; INVISIBLE leaves it running.
        if (visibility == GONE) {
            // Passing confirmed=false also turns the dialog's play toggle off to match the pause.
            onTurn(false, false);
        }
    }

    public void releasePlayer() {
        player.release();
    }

    public void returnSelected() {
        returnResult(selectedPath);
    }

    /**
     * The player is released before finishing so playback stops. The path is sent under
     * KEY_FILE_PATH and can be null if no file was tapped.
     */
    public void returnResult(String filePath) {
        releasePlayer();
        Intent intent = new Intent();
        intent.putExtra("KEY_FILE_PATH", filePath);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Returns false after starting a reload one level up. Returns true, without doing anything,
     * when already at the top or in media-store mode.
     */
    public boolean isAtTopElseGoUp() {
        if (!useMediaStore && currentFolder != null && rootPath != null
                && !currentFolder.getParent().equals(rootPath)) {
            currentFolder = currentFolder.getParentFile();
            TaskExecutor.execute(new LoadFilesTask(this));
            return false;
        }
        return true;
    }

    private ArrayList<File> listAudioFiles(File folder) {
        // Hidden entries are skipped. Visible directories are kept so they can be browsed, and
        // files only when isAudioFile accepts them.
        File[] entries = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.isHidden()) {
                    return false;
                }
                if (pathname.isFile()) {
                    return isAudioFile(pathname.getName());
                } else {
                    return pathname.isDirectory();
                }
            }
        });

        // listFiles returns null for a non-directory or on an I/O error, and an empty list is
        // returned in that case.
        if (entries != null) {
            return new ArrayList<>(Arrays.asList(entries));
        }
        return new ArrayList<>();
    }

    private boolean isAudioFile(String fileName) {
        // The check ignores case, so for example SONG.MP3 matches, but only these two extensions
        // count.
        final String name = fileName.toLowerCase(Locale.getDefault());
        return name.endsWith(".mp3") || name.endsWith(".aac");
    }

    @Override
    public void onTurn(boolean on, boolean confirmed) {
        if (on) {
            // Pending ticks are removed before reposting, so only one ticker loop runs at a time.
            handler.removeCallbacks(progressTicker, null);
            handler.postDelayed(progressTicker, 500);
            player.start();
        } else {
            handler.removeCallbacks(progressTicker, null);
            player.pause();
            if (trimDialog != null && !confirmed && trimDialog.isTurnedOn()) {
                trimDialog.toggleTurn();
            }
        }
    }

    @Override
    public void onConfirm() {
        // Playback is paused before the trim runs or the activity finishes.
        onTurn(false, false);
        trimAndReturn();
    }

    @Override
    public void onRangeChanged(float minValue, float maxValue, boolean startMoved) {
        // Values are truncated to seconds, e.g. 12.7 gives 12. Seeking to the new start happens
        // only when the start handle moved; if playback is already past the new end it pauses
        // instead.
        int min = (int) minValue;
        trimStart = min;
        trimEnd = (int) maxValue;
        int progress = player.getCurrentPosition() / 1000;
        if (maxValue > 0 && progress > maxValue) {
            onTurn(false, false);
        } else if (startMoved) {
            player.seekTo(min * 1000);
        }
    }

    @Override
    public void onCancel() {
        // Stops the ticker without pausing the player, and forgets the dialog so a later
        // onTurn(false, false) does not toggle it.
        handler.removeCallbacks(progressTicker, null);
        trimDialog = null;
    }

    private void trimAndReturn() {
        // The host must be an FFmpegActivity; any other activity throws here.
        if (!(activity instanceof FFmpegActivity)) {
            throw new IllegalStateException("Activity not extend from FFmpegActivity");
        }
        final File sourceFile = new File(selectedPath != null ? selectedPath : "");
        // Only cut when the chosen range is non-empty and differs from the whole file
        boolean valid = sourceFile.exists() && (trimEnd - trimStart) > 0 &&
                (trimStart > 0 || trimEnd < duration);
        // For example, with a duration of 180 and a range of 0 to 180, the whole file is returned
        // as it is. A range of 10 to 180 is trimmed from start 10 with a length of 170.
        if (valid) {
            FFmpegActivity ffmpegActivity = (FFmpegActivity) activity;
            // Any command already running is stopped before the trim starts.
            ffmpegActivity.killRunningCommand();
            File audioDir = AppDirs.getSubDir(activity, ".audio");
            // The output keeps the source file name inside the .audio subfolder.
            final File outputFile = new File(audioDir, sourceFile.getName());

            LoadingDialogManager.getDownloadDialog(activity).show();
            // Arguments are the source path, the start second, the length in seconds (end minus
            // start) and the output path.
            ffmpegActivity.runCommand(AudioCommands.buildTrimCommand(sourceFile.getAbsolutePath(),
                    trimStart, trimEnd - trimStart, outputFile.getAbsolutePath()),
                    new FFmpegActivity.CommandCallback() {
                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onProgress(String message, float progress, long seconds) {
                            // The float progress is cut to an int for the dialog.
                            LoadingDialogManager.getDownloadDialog(activity)
                                    .setProgress((int) progress);
                        }

                        @Override
                        public void onResult(boolean result) {
                            LoadingDialogManager.getDownloadDialog(activity).dismiss();
                            // Only a successful cut returns the output file; else the original.
                            if (result && outputFile != null && outputFile.exists()) {
                                returnResult(outputFile.getPath());
                            } else {
                                returnSelected();
                            }
                        }
                    });

        } else {
            returnSelected();
        }
    }

    /**
     * Loads items on a background thread through loadItems. A non-empty result replaces the
     * adapter's contents and tells the subclass the folder changed. A null or empty result leaves
     * the previous rows on screen.
     */
    private static class LoadFilesTask extends AsyncTask<Void, Void, ArrayList<File>> {

        private WeakReference<ChooseFileTabView> viewRef;

        LoadFilesTask(ChooseFileTabView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        protected ArrayList<File> doInBackground(Void... params) {
            return load(params);
        }

        @Override
        protected void onPostExecute(ArrayList<File> result) {
            deliver(result);
        }

        protected ArrayList<File> load(Void... params) {
            ChooseFileTabView tabView = viewRef.get();
            if (tabView == null) {
                return null;
            }
            return tabView.loadItems();
        }

        protected void deliver(ArrayList<File> items) {
            ChooseFileTabView tabView = viewRef.get();
            // Nothing is done if the view has been collected or its list was never built.
            if (tabView == null || tabView.adapter == null) {
                return;
            }
            if (items != null && !items.isEmpty()) {
                tabView.adapter.clear();
                tabView.adapter.addAll(items);
                tabView.adapter.notifyDataSetChanged();
                tabView.onFolderSelected(tabView.currentFolder);
            }
        }
    }
}
