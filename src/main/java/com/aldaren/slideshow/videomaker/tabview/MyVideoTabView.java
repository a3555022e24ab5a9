/*
 * Lists the video files in an app output directory, newest first, each with its size, modified
 * date and duration, and lets the user open, share or delete them. The first load goes through the
 * base LoadTask, whose showList builds the RecyclerView. Each time the window regains focus, a
 * VideoLoadTask runs loadItems again and refills the existing adapter. Opening a video first runs
 * the host AdActivity's runAfterAd and then starts ActivityShare with the file's path. Deleting
 * asks for confirmation and removes the row only if the file was actually deleted.
 */
package com.aldaren.slideshow.videomaker.tabview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;

import com.android.appsupport.internal.ads.AdCallback;
import com.android.appsupport.internal.ads.AdConfig;
import com.android.appsupport.internal.ads.activity.AdActivity;
import com.aldaren.slideshow.videomaker.R;
import com.aldaren.slideshow.videomaker.activity.ActivityShare;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import unnamed.AppDirs;
import unnamed.CachedFile;
import unnamed.ItemAdapter;
import unnamed.MediaUtils;
import unnamed.NetworkChecker;
import unnamed.PrimitiveParser;
import unnamed.StringUtils;
import unnamed.TaskExecutor;
import unnamed.VideoAlbumAdapter;

@SuppressLint("ViewConstructor")
public class MyVideoTabView extends AbstractTabView<CachedFile> implements ItemAdapter.OnItemClickListener {
    private VideoAlbumAdapter adapter;
    private File outputDir;
    /**
     * Latest refresh task, cancelled on detach along with the base load.
     */
    private VideoLoadTask refreshTask;

    public MyVideoTabView(Activity context) {
        super(context);
        outputDir = AppDirs.getDir(context, "LoveVideoMaker360");
        getData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Refresh the list whenever the window regains focus
        if (hasWindowFocus) {
            refreshTask = new VideoLoadTask(this);
            TaskExecutor.execute(refreshTask);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTask(refreshTask);
    }

    @Override
    protected ArrayList<CachedFile> loadItems() {
        final ArrayList<CachedFile> items = new ArrayList<>();

        if (outputDir.isDirectory()) {
            File[] files = outputDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return isVideoFile(filename);
                }
            });

            if (files != null) {
                for (File file : files) {
                    // The url field holds a display line of the size, a dash and the date in
                    // dd/MM/yyyy.
                    String size = StringUtils.formatBytes(file.length());
                    CachedFile item = new CachedFile();
                    item.setFile(file);
                    item.setUrl(size + " - " + new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(file.lastModified())));
                    // Each file is opened with MediaMetadataRetriever on this background thread.
                    readDuration(file.getPath(), item);
                    items.add(item);
                }
            }

            if (!items.isEmpty()) {
                try {
                    // Newest first
                    Collections.sort(items, new Comparator<CachedFile>() {
                        @Override
                        public int compare(CachedFile lhs, CachedFile rhs) {
                            File file1 = lhs.getFile();
                            File file2 = rhs.getFile();

                            Long time1 = file1.lastModified();
                            Long time2 = file2.lastModified();

                            return time2.compareTo(time1);
                        }
                    });
                } catch (Throwable ignore) {
                }
            }
        }

        return items;
    }

    @Override
    protected void showList(ArrayList<CachedFile> items) {
        super.showList(items);

        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        // This override handles clicks that arrive with the id of the delete or share button; any
        // other id is ignored here.
        adapter = new VideoAlbumAdapter(activity, items) {
            @Override
            public void onItemClick(View view, final CachedFile item, final int position) {
                if (item != null && view != null) {
                    switch (view.getId()) {
                        case R.id.buttonDelete:
                            // Delete is offered only for a file that is still on disk.
                            if (item.getFile() != null && item.getFile().exists()) {
                                confirmDelete(item, position);
                            }
                            break;
                        case R.id.buttonShare:
                            ActivityShare.shareVideo(MyVideoTabView.this.activity, null, item.getFile());
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        setGravity(Gravity.TOP);
        addView(recyclerView);
    }

    @Override
    public void onItemClick(View view, final int position) {
        if (adapter != null) {
            ((AdActivity) activity).runAfterAd(new AdCallback() {
                @Override
                public void onComplete() {
                    if (adapter != null) {
                        CachedFile item = (CachedFile) adapter.getItem(position);
                        if (item != null && item.getFile() != null && item.getFile().exists()) {
                            // 2001 is the request code that comes back in the activity's
                            // onActivityResult.
                            activity.startActivityForResult(new Intent(activity, ActivityShare.class)
                                    .putExtra("path", item.getFile().getPath()), 2001);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    private void confirmDelete(final CachedFile item, final int position) {
        // The dialog cannot be dismissed from outside; the negative button only closes it.
        new AlertDialog.Builder(activity).setCancelable(false)
                .setTitle(item.getFile().getName())
                .setMessage(R.string.dialog_message_delete)
                .setNegativeButton(R.string.dialog_button_exit, null)
                .setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The row is removed only if the delete succeeded, and
                            // MediaUtils.scanFile is then called with the deleted file.
                            if (item.getFile().delete()) {
                                adapter.removeItemAt(position);
                                adapter.notifyItemRemoved(position);
                                MediaUtils.scanFile(activity, item.getFile());
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }).show();
    }

    private boolean isVideoFile(String filename) {
        // Only all-lower or all-upper extensions match; for example, clip.Mp4 is not listed.
        return filename.endsWith(".mp4") || filename.endsWith(".MP4") ||
                filename.endsWith(".avi") || filename.endsWith(".AVI") ||
                filename.endsWith(".mkv") || filename.endsWith(".MKV") ||
                filename.endsWith(".mpeg") || filename.endsWith(".MPEG");
    }

    /**
     * Reads the duration in milliseconds, converts it to seconds and formats it as elapsed time;
     * for example, 95000 gives 95, shown as 01:35. A failed read leaves the title unset, and the
     * retriever is released either way.
     */
    private void readDuration(String filePath, CachedFile item) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(filePath);
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                item.setTitle(DateUtils.formatElapsedTime(PrimitiveParser.parseLong(time, 0L) / 1000));
            } finally {
                retriever.release();
            }
        } catch (Exception ignored) {
        }
    }

    static class VideoLoadTask extends AsyncTask<Void, Void, ArrayList<CachedFile>> {

        private WeakReference<MyVideoTabView> viewRef;

        VideoLoadTask(MyVideoTabView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        protected ArrayList<CachedFile> doInBackground(Void... params) {
            return load(params);
        }

        @Override
        protected void onPostExecute(ArrayList<CachedFile> result) {
            deliver(result);
        }

        protected ArrayList<CachedFile> load(Void... params) {
            try {
                MyVideoTabView tabView = viewRef.get();
                if (tabView == null) {
                    return null;
                }
                return tabView.loadItems();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void deliver(ArrayList<CachedFile> items) {
            MyVideoTabView tabView = viewRef.get();
            // Nothing is done if the view is gone, the list is not built yet or the activity is
            // reported finished.
            if (tabView == null || tabView.adapter == null || NetworkChecker.isActivityFinished(tabView.activity)) {
                return;
            }
            if (items != null) {
                // An empty result keeps the old rows and passes the negated AdConfig.EMPTY_RESULT
                // to the host's onEmptyList. A null result changes nothing.
                if (items.isEmpty()) {
                    ((AdActivity) tabView.activity).onEmptyList(-AdConfig.EMPTY_RESULT);
                    return;
                }
                tabView.adapter.clear();
                tabView.adapter.addAll(items);
                tabView.adapter.notifyDataSetChanged();
            }
        }
    }
}
