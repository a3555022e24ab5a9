/*
 * Fetches one native ad in the background and hands it to a NativeAdCallback, optionally with a
 * ready-made view. The chained setters configure the listener, the AdType and whether to render a
 * view. load() requires a type and copies all three into a NativeDetailsFetchTask, so setter calls
 * made later do not affect a fetch already started. The task picks the first fitting ad, checks
 * its cached files and its package page, and on the main thread either builds the view through
 * NativeAdFactory and calls onLoaded or reports an error.
 */
package com.android.internal.madsupport.ads;

import android.content.Context;
import android.os.AsyncTask;

import com.android.internal.madsupport.model.NativeMAdDetails;
import com.android.internal.madsupport.widget.NativeAdView;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import unnamed.ApiUrlBuilder;
import unnamed.NativeMAdDetailsParser;
import unnamed.PackageHelper;
import unnamed.StringUtils;

public class NativeAdLoader {

    /**
     * Each setter returns this so calls can be chained before load().
     */
    public NativeAdLoader setListener(NativeAdCallback listener) {
        this.listener = listener;
        return this;
    }

    public NativeAdLoader setType(AdType type) {
        this.type = type;
        return this;
    }

    /**
     * When false, no view is created and onLoaded receives null together with the details.
     */
    public NativeAdLoader setRenderView(boolean render) {
        this.renderView = render;
        return this;
    }

    /**
     * Static, with the context held weakly, so a pending fetch does not keep an Activity alive.
     */
    private static class NativeDetailsFetchTask extends AsyncTask<Void, Void, NativeMAdDetails> {
        private WeakReference<Context> contextRef;
        private NativeAdCallback listener;
        private AdType type;
        private boolean renderView;

        private NativeDetailsFetchTask(Context context, NativeAdCallback listener, AdType type, boolean renderView) {
            this.contextRef = new WeakReference<>(context);
            this.listener = listener;
            this.type = type;
            this.renderView = renderView;
        }

        @Override
        protected NativeMAdDetails doInBackground(Void... voids) {
            Context context = contextRef.get();
            NativeMAdDetails details = null;
            boolean valid = false;
            if (context != null) {
                final String packageName = context.getPackageName();
                final String apiUrl = ApiUrlBuilder.getNativeAdsUrl(context);
                final NativeMAdDetailsParser detailsParser = new NativeMAdDetailsParser(context, StringUtils.hashString(apiUrl));
                ArrayList<NativeMAdDetails> detailsList = (ArrayList<NativeMAdDetails>)detailsParser.load(apiUrl);

                if (detailsList != null && detailsList.size() > 0) {
                    // Candidates need a package name that is neither this app nor installed.
                    // TYPE_NATIVE_BANNER and TYPE_BANNER take the first such one; TYPE_NATIVE also
                    // needs an image or video. Any other AdType skips every candidate and ends in
                    // "No fill".
                    for (NativeMAdDetails candidate : detailsList) {
                        if (candidate != null && !StringUtils.isBlank(candidate.getPackageName())) {
                            if (StringUtils.equalsNonNull(packageName, candidate.getPackageName()) || PackageHelper.isInstalled(context, candidate.getPackageName())) {
                                continue;
                            } else if (type != AdType.TYPE_NATIVE_BANNER && type != AdType.TYPE_BANNER) {
                                if (type != AdType.TYPE_NATIVE || (!candidate.hasImage() && !candidate.hasVideo())) continue;
                            }
                        } else {
                            continue;
                        }

                        details = candidate;
                        break;
                    }
                }
                // All types need icon, title, body and a cached icon; only TYPE_NATIVE also needs
                // the cached image or a video.
                if (details != null) {
                    valid = details.hasIcon() && details.hasTitle() && details.hasBody();
                    valid = valid && AdFileStore.isCached(context, details.getIcon());
                    if (valid && type == AdType.TYPE_NATIVE) {
                        valid = valid && (AdFileStore.isCached(context, details.getImage()) || details.hasVideo());
                    }
                }
            }
            // only valid details whose package page is reachable are delivered
            if (!valid || !checkUrl(details.getPackageName())) return null;
            // Reached only when validation passed and checkUrl saw no non-200 status; a false
            // valid short-circuits before details could be dereferenced while null.
            return details;
        }

        @Override
        protected void onPostExecute(NativeMAdDetails details) {
            deliver(details);
        }

        protected void deliver(NativeMAdDetails details) {
            // If the context has been collected, nothing is delivered to the listener.
            Context context = contextRef.get();
            if (context != null) {
                try {
                    if (details != null) {
                        // The view is built on the main thread; createView can return null, so
                        // onLoaded may get a null view even when renderView is true.
                        final NativeAdView ad = renderView ? NativeAdFactory.createView(context, details, type, listener) : null;
                        if (listener != null) {
                            listener.onLoaded(ad, details);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError("No fill");
                        }
                    }
                } catch (Throwable t) {
                    // An exception thrown from onLoaded itself is reported here too, so the
                    // listener can receive onLoaded followed by onError.
                    if (listener != null) {
                        listener.onError(t.getMessage());
                    }
                }
            }
        }


        // false only for a non-200 answer, true also when the request fails
        private boolean checkUrl(String packageName) {
            // Runs from doInBackground because it blocks; connect and read are each capped at 5000
            // ms.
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

    private NativeAdCallback listener = null;
    private AdType type = null;
    /**
     * Defaults are no listener, no type (load() throws until setType is called) and rendering on.
     */
    private boolean renderView = true;
    private Context context;

    public NativeAdLoader(Context ctx) {
        if (ctx == null) throw new NullPointerException("ctx must not be null");
        this.context = ctx;
    }

    public void load() {
        // A missing type is thrown straight to the caller, while failures to start the task go to
        // the callback.
        if (type == null) {
            throw new NullPointerException("type must not be null");
        }
        try {
            // There is no loading flag, so each call starts an independent fetch and each one
            // reports separately.
            new NativeDetailsFetchTask(context, listener, type, renderView).executeOnExecutor(NativeDetailsFetchTask.THREAD_POOL_EXECUTOR);
        } catch (Throwable t) {
            // Start failures are reported synchronously on the caller's thread.
            if (listener != null) {
                listener.onError(t.getMessage());
            }
        }
    }
}
