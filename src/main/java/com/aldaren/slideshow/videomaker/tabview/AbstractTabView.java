/*
 * Loads a list of items off the UI thread and shows it in a full-size vertical layout. The view's
 * child swaps between a progress spinner, a list built by the subclass and a retry button. getData
 * starts loading at once if the view is attached, or posts the start otherwise. startLoading shows
 * the spinner and runs a LoadTask: its background step calls the subclass's loadItems, and its UI
 * step calls showList for a non-empty result or showRetry for null or empty. The task holds the
 * view only weakly, and detaching the view cancels it.
 */
package com.aldaren.slideshow.videomaker.tabview;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.aldaren.slideshow.videomaker.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.NetworkChecker;
import unnamed.TaskExecutor;

public abstract class AbstractTabView<T> extends LinearLayout {

    /**
     * Task started by the latest startLoading; cleared by cancelLoad.
     */
    private LoadTask<T> loadTask;
    protected Activity activity;

    public AbstractTabView(Activity context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOrientation(VERTICAL);
        this.activity = context;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A cancelled AsyncTask skips onPostExecute, so no result is delivered to a view that has
        // left its window.
        cancelLoad();
    }

    /**
     * Runs on a background thread; returning null or an empty list makes the view show the retry
     * button.
     */
    abstract protected ArrayList<T> loadItems();

    protected void getData() {
        // Load right away when the view is ready, otherwise defer through the message queue
        if (ViewCompat.isAttachedToWindow(this)) {
            startLoading();
        } else {
            // While detached, a posted Runnable waits in the view's queue until the view is
            // attached, so loading starts then.
            post(new Runnable() {
                @Override
                public void run() {
                    startLoading();
                }
            });
        }
    }

    protected int getCurrentTabIndex() {
        return 0;
    }

    public void startLoading() {
        try {
            System.gc();
            // An OutOfMemoryError while building the spinner is swallowed, so the load below still
            // starts.
            removeAllViews();

            View progressBar = new ProgressBar(activity);
            setGravity(Gravity.CENTER);
            addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        } catch (OutOfMemoryError ignored) {
        }
        // The task gets only a weak reference to this view, so it does not keep the view alive.
        loadTask = new LoadTask<>(this);
        TaskExecutor.execute(loadTask);
    }

    /**
     * The base version only clears the spinner. Overrides call it first and then add their own
     * list view.
     */
    protected void showList(ArrayList<T> items) {
        removeAllViews();
    }

    protected void showRetry() {
        try {
            System.gc();
            removeAllViews();

            Button retry = new Button(activity);
            retry.setGravity(Gravity.CENTER);
            retry.setText(R.string.label_touch_retry);
            retry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retrying goes back through getData, so the attach check applies again.
                    getData();
                }
            });

            setGravity(Gravity.CENTER);
            addView(retry, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        } catch (OutOfMemoryError ignored) {
        }
    }

    /**
     * Used by subclasses for their own tasks. A null task is ignored and any exception from cancel
     * is swallowed.
     */
    protected void cancelTask(AsyncTask task) {
        if (task != null) {
            try {
                task.cancel(true);
            } catch (Exception ignored) {
            }
        }
    }

    public void cancelLoad() {
        try {
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * If the view has been collected, load returns null and deliver does nothing.
     */
    static class LoadTask<T> extends AsyncTask<Void, Void, ArrayList<T>> {

        private WeakReference<AbstractTabView<T>> viewRef;

        LoadTask(AbstractTabView<T> view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        protected ArrayList<T> doInBackground(Void... params) {
            return load(params);
        }

        @Override
        protected void onPostExecute(ArrayList<T> result) {
            deliver(result);
        }

        protected ArrayList<T> load(Void... params) {
            ArrayList<T> items = null;
            try {
                AbstractTabView<T> tabView = viewRef.get();
                // A missing view or activity yields null, which deliver turns into the retry
                // button.
                if (tabView != null && tabView.activity != null) {
                    items = tabView.loadItems();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return items;
        }

        protected void deliver(ArrayList<T> items) {
            AbstractTabView<T> tabView = viewRef.get();
            // A result is dropped when NetworkChecker.isActivityFinished reports true for the
            // view's activity.
            if (tabView != null && !NetworkChecker.isActivityFinished(tabView.activity)) {
                if (items != null && !items.isEmpty()) {
                    tabView.showList(items);
                } else {
                    tabView.showRetry();
                }
            }
        }
    }
}
