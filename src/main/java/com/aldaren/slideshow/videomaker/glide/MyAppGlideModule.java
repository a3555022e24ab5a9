package com.aldaren.slideshow.videomaker.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Glide module of the app, declared in the manifest. Its HTTP loader reports each download's
 * progress to the listener registered under the request's URL.
 */
public class MyAppGlideModule implements GlideModule {
    private static final Map<String, ProgressListener> listeners = new ConcurrentHashMap<>();

    public static void addListener(String key, ProgressListener listener) {
        listeners.put(key, listener);
    }

    public static void removeListener(String key) {
        listeners.remove(key);
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registry.replace(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @NonNull
            @Override
            public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory factory) {
                return new ProgressLoader();
            }

            @Override
            public void teardown() {
            }
        });
    }

    public interface ProgressListener {
        void updateProgress(long read, long total);

        float getGranularity();
    }

    private static class ProgressLoader implements ModelLoader<GlideUrl, InputStream> {
        @Override
        public LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height, @NonNull Options options) {
            return new LoadData<>(model, new ProgressFetcher(model));
        }

        @Override
        public boolean handles(@NonNull GlideUrl model) {
            return true;
        }
    }

    private static class ProgressFetcher implements DataFetcher<InputStream> {
        private final GlideUrl url;
        private HttpURLConnection connection;
        private InputStream stream;

        ProgressFetcher(GlideUrl url) {
            this.url = url;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            try {
                connection = (HttpURLConnection) new URL(url.toStringUrl()).openConnection();
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);
                for (Map.Entry<String, String> header : url.getHeaders().entrySet()) {
                    connection.addRequestProperty(header.getKey(), header.getValue());
                }
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                stream = new ProgressStream(connection.getInputStream(), url.toStringUrl(), connection.getContentLength());
                callback.onDataReady(stream);
            } catch (Exception e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            try {
                if (stream != null) stream.close();
            } catch (IOException ignored) {
            }
            if (connection != null) connection.disconnect();
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }

    /**
     * Counts the bytes read and tells the URL's listener whenever the percentage has moved by at
     * least its granularity, and at the end.
     */
    private static class ProgressStream extends FilterInputStream {
        private final String key;
        private final long total;
        private long read;
        private float lastPercent = -1;

        ProgressStream(InputStream in, String key, long total) {
            super(in);
            this.key = key;
            this.total = total;
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            onRead(b < 0 ? -1 : 1);
            return b;
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            int n = super.read(buffer, offset, count);
            onRead(n);
            return n;
        }

        private void onRead(int n) {
            ProgressListener listener = listeners.get(key);
            if (listener == null) return;
            if (n < 0) {
                listener.updateProgress(read, total > 0 ? read : 0);
                return;
            }
            read += n;
            if (total <= 0) return;
            float percent = read * 100f / total;
            if (read == total || percent - lastPercent >= listener.getGranularity()) {
                lastPercent = percent;
                listener.updateProgress(read, total);
            }
        }
    }
}
