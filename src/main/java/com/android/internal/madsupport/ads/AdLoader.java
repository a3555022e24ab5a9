/*
 * Loads one full-screen interstitial ad in the background and launches MAdActivity to show it,
 * passing its events on to a caller-set AdListener. load() marks the loader busy and runs
 * DetailsFetchTask on the AsyncTask thread pool. The task picks the first fitting ad from the
 * parsed feed, checks its cached files and its package page, and hands the result back on the main
 * thread to detailsCallback, which stores it and reports ready or an error. show() goes ahead only
 * once isReady() finds the cached files. It then points the static delegatingListener at this
 * loader's callback, so the activity's shown, clicked and dismissed events reach this loader's
 * listener.
 */
package com.android.internal.madsupport.ads;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.android.internal.madsupport.model.NativeMAdDetails;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import unnamed.ApiUrlBuilder;
import unnamed.NativeMAdDetailsParser;
import unnamed.PackageHelper;
import unnamed.StringUtils;

public class AdLoader {

    /**
     * Can be set at any time; a null listener just silences events, since every forwarding call
     * checks for null first.
     */
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the details hand-off that DetailsFetchTask uses to pass a fetched ad back to its
     * loader.
     */
    abstract class AdDetailsListener extends AdListener {
        abstract void onDetails(NativeMAdDetails details);
    }

    /**
     * Relay that MAdActivity calls into, because the activity is started by Intent and holds no
     * reference to any loader; each event goes to callback and is dropped while callback is null.
     */
    static class DelegatingAdListener extends AdListener {
        AdDetailsListener callback;

        @Override
        public void onReady() {
            if (callback != null) callback.onReady();
        }

        @Override
        public void onShown() {
            if (callback != null) callback.onShown();
        }

        @Override
        public void onClicked() {
            if (callback != null) callback.onClicked();
        }

        @Override
        public void onDismissed() {
            if (callback != null) callback.onDismissed();
        }

        @Override
        public void onError(String err) {
            if (callback != null) callback.onError(err);
        }
    }

    /**
     * One instance shared by all loaders; show() overwrites its callback, so only the loader shown
     * most recently receives activity events.
     */
    final static DelegatingAdListener delegatingListener = new DelegatingAdListener();

    Handler handler;
    AdListener listener;
    /**
     * True from load() until the fetch ends with onReady or onError; shown, clicked and dismissed
     * events leave it unchanged.
     */
    boolean loading;
    /**
     * Last ad delivered by a fetch; a later failed load does not clear it, so isReady() can still
     * report the earlier ad.
     */
    NativeMAdDetails details;

    /**
     * Receives fetch results on the main thread, and the activity's events through
     * delegatingListener, and turns both into calls on listener.
     */
    final AdDetailsListener detailsCallback = new AdDetailsListener() {
        @Override
        public void onReady() {
            loading = false;
            if (listener != null) listener.onReady();
        }

        @Override
        public void onDismissed() {
            if (listener != null) listener.onDismissed();
        }

        @Override
        public void onShown() {
            if (listener != null) listener.onShown();
        }

        @Override
        public void onClicked() {
            if (listener != null) listener.onClicked();
        }

        @Override
        public void onError(String err) {
            loading = false;
            if (listener != null) listener.onError(err);
        }

        @Override
        void onDetails(NativeMAdDetails details) {
            // Stored before onReady() so a listener that calls show() from onReady already sees
            // the new ad.
            AdLoader.this.details = details;
            onReady();
        }
    };

    @Deprecated
    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            try {
                AdLoader.this.load();
            } catch (Throwable ignored) {
            }
        }
    };

    private Context context;

    public AdLoader(Context ctx) {
        if (ctx == null) {
            throw new NullPointerException("ctx must not be null");
        }
        this.context = ctx;
        // new Handler() binds to the calling thread's Looper, so the constructor must run on a
        // thread that has one, such as the main thread.
        handler = new Handler();
    }

    /**
     * Requires the icon file on disk, and the image file too unless the ad has a video.
     */
    public boolean isReady() {
        // Any exception while resolving the files counts as not ready rather than propagating.
        try {
            return details != null &&
                    AdFileStore.getFile(context, details.getIcon()).exists() &&
                    (details.hasVideo() || AdFileStore.getFile(context, details.getImage()).exists());
        } catch (Throwable ignored) {
        }
        return false;
    }

    public boolean isLoading() {
        return loading;
    }

    public void load() {
        try {
            // Set before the task starts so isLoading() is true at once; there is no guard, so
            // calling load() again while loading starts a second fetch.
            loading = true;
            new DetailsFetchTask(context, detailsCallback).executeOnExecutor(DetailsFetchTask.THREAD_POOL_EXECUTOR);
        } catch (Throwable t) {
            // If the task cannot be started, the flag is cleared and the error is reported
            // synchronously on the caller's thread.
            loading = false;
            detailsCallback.onError(t.getMessage());
        }
    }

    /**
     * When the files are not ready this returns quietly, without any error callback.
     */
    public void show() {
        // check for presence of required files
        if (!isReady()) return;

        try {
            // Point the shared relay at this loader before launching, so events from the activity
            // come back here.
            delegatingListener.callback = detailsCallback;
            Intent intent = new Intent(context, MAdActivity.class);
            // The ad travels as a Parcelable extra; MAdActivity reads "data" and "delay", the
            // number of seconds before its close button appears, here 3.
            intent.putExtra("data", details);
            intent.putExtra("delay", 3);
            context.startActivity(intent);
        } catch (Throwable t) {
            detailsCallback.onError(t.getMessage());
        }
    }

    /**
     * Static, with the context held weakly, so a pending fetch does not keep an Activity context
     * alive.
     */
    private static class DetailsFetchTask extends AsyncTask<Void, Void, NativeMAdDetails> {

        private WeakReference<Context> contextRef;
        private AdDetailsListener callback;

        private DetailsFetchTask(Context context, AdDetailsListener callback) {
            this.contextRef = new WeakReference<>(context);
            this.callback = callback;
        }

        @Override
        protected NativeMAdDetails doInBackground(Void... voids) {
            Context context = contextRef.get();
            NativeMAdDetails details = null;
            boolean valid = false;
            // A collected context leaves details null and valid false, so the task yields null.
            if (context != null) {
                final String packageName = context.getPackageName();
                final String apiUrl = ApiUrlBuilder.getInterstitialAdsUrl(context);
                final NativeMAdDetailsParser detailsParser = new NativeMAdDetailsParser(context, StringUtils.hashString(apiUrl));
                ArrayList<NativeMAdDetails> detailsList = (ArrayList<NativeMAdDetails>)detailsParser.load(apiUrl);

                if (detailsList != null && detailsList.size() > 0) {
                    // Skips null entries, blank package names, ads with neither image nor video,
                    // the host app's own package and packages already installed; the first
                    // remaining candidate wins.
                    for (NativeMAdDetails candidate : detailsList) {
                        if (candidate != null && !StringUtils.isBlank(candidate.getPackageName())) {
                            if ((!candidate.hasImage() && !candidate.hasVideo()) ||
                                    StringUtils.equalsNonNull(packageName, candidate.getPackageName()) ||
                                    PackageHelper.isInstalled(context, candidate.getPackageName())) continue;
                        } else {
                            continue;
                        }

                        details = candidate;
                        break;
                    }
                }
                // Requires icon, title and body, the icon cached on disk, and either the cached
                // image or a video.
                if (details != null) {
                    valid = details.hasIcon() && details.hasTitle() && details.hasBody();
                    valid = valid && AdFileStore.isCached(context, details.getIcon());
                    valid = valid && (AdFileStore.isCached(context, details.getImage()) || details.hasVideo());
                }
            }
            // only valid details whose package page is reachable are delivered
            if (!valid || !checkUrl(details.getPackageName())) return null;
            // Reached only when validation passed and checkUrl did not see a non-200 status; when
            // valid is false the check is short-circuited, so details is never dereferenced while
            // null.
            return details;
        }

        @Override
        protected void onPostExecute(NativeMAdDetails details) {
            // onPostExecute runs on the main thread, so every listener callback fires there.
            deliver(details);
        }

        protected void deliver(NativeMAdDetails details) {
            // If the context has been collected, nothing is delivered and no callback fires, so
            // loading stays true.
            Context context = contextRef.get();
            if (context != null && callback != null) {
                try {
                    if (details != null) {
                        callback.onDetails(details);
                    } else {
                        callback.onError("No fill");
                    }
                } catch (Throwable t) {
                    // An exception thrown inside onDetails, including from the listener's onReady,
                    // is turned into onError, which also clears loading.
                    callback.onError(t.getMessage());
                }
            }
        }

        // false only for a non-200 answer, true also when the request fails
        private boolean checkUrl(String packageName) {
            // Blocks the worker thread; connect and read are each capped at 5000 ms.
            HttpURLConnection conn = null;
            try {
                URL url = new URL(PackageHelper.getFallbackUrl(packageName));
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setReadTimeout(5000);
                conn.setConnectTimeout(5000);
                int rc = conn.getResponseCode();
                if (rc != HttpURLConnection.HTTP_OK) return false;
            } catch (Throwable ignored) {
            } finally {
                // Disconnecting in finally releases the connection on every path, including the
                // early false return.
                if (conn != null) conn.disconnect();
            }
            return true;
        }
    }
}
