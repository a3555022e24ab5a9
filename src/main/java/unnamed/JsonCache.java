/*
 * Static helpers that fetch JSON over HTTP and store or read it as named files in the app's cache
 * directory. Network and file reads share readStream, which decodes UTF-8 in 1024-char chunks and
 * closes the stream. Failures are swallowed, so callers get null (or the text read so far) instead
 * of an exception. getCacheLastModified exposes the file timestamp that JsonCacheLoader uses to
 * judge freshness.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class JsonCache {

    @WorkerThread
    static JSONObject loadJsonFromUrl(String url) {
        try {
            String json = fetchUrlContent(url);
            if (!TextUtils.isEmpty(json)) {
                return new JSONObject(json);
            }
        } catch (Throwable e) {
        }
        return null;
    }

    @WorkerThread
    static JSONObject loadJsonFromCache(@NonNull Context context, String cacheName) {
        try {
            String json = readCacheFile(context, cacheName);
            if (!TextUtils.isEmpty(json)) {
                return new JSONObject(json);
            }
        } catch (Throwable e) {
        }
        return null;
    }

    @WorkerThread
    @Nullable
    static String fetchUrlContent(String url) {
        try {
            URL netUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) netUrl.openConnection();
            // Adds a separate header named Custom-User-Agent; the standard User-Agent header is
            // left as the connection sets it.
            connection.setRequestProperty("Custom-User-Agent", "MAD-SUPPORT");
            connection.setDoInput(true);
            // Both timeouts are 10 seconds (10 * 1000 ms). A timeout throws, the exception is
            // caught, and the method returns null.
            connection.setReadTimeout(10 * 1000);
            connection.setConnectTimeout(10 * 1000);
            connection.connect();
            int responseCode = connection.getResponseCode();
            // Any status other than 200 returns null without reading the body.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                return readStream(inputStream, 1024);
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Returns null when the file is absent or unreadable. An existing but empty file returns an
     * empty string.
     */
    static String readCacheFile(@NonNull Context context, String filename) {
        InputStream inputStream = null;
        try {
            ensureCacheDir(context);
            File jsonFile = new File(context.getCacheDir(), filename);
            if (jsonFile.exists() && jsonFile.canRead()) {
                inputStream = new FileInputStream(jsonFile);
                return readStream(inputStream, 1024);
            }
        } catch (Throwable e) {
        } finally {
            // readStream also closes this stream; closing here covers the path where an exception
            // comes before readStream runs.
            IoUtils.closeQuietly(inputStream);
        }
        return null;
    }

    static void ensureCacheDir(Context context) {
        if (!context.getCacheDir().exists()) {
            context.getCacheDir().mkdirs();
        }
    }

    /**
     * Returns 0 when the file does not exist, which JsonCacheLoader treats as an expired cache.
     */
    static long getCacheLastModified(Context context, String name) {
        long lastModified = 0;
        File jsonFile = new File(context.getCacheDir(), name);
        if (jsonFile.exists()) {
            lastModified = jsonFile.lastModified();
        }
        return lastModified;
    }

    /**
     * Overwrites any existing file with the UTF-8 bytes of json. Errors are printed but not
     * rethrown, so the caller cannot tell whether the write succeeded.
     */
    static void writeCacheFile(@NonNull Context context, String json, String name) {
        FileOutputStream fileOutputStream = null;
        try {
            ensureCacheDir(context);
            File jsonFile = new File(context.getCacheDir(), name);
            fileOutputStream = new FileOutputStream(jsonFile);
            fileOutputStream.write(json.getBytes("UTF-8"));
            fileOutputStream.flush();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fileOutputStream);
        }
    }

    /**
     * Reads until read returns -1 at end of stream. If an exception breaks the loop, the
     * characters appended so far are still returned.
     */
    private static String readStream(InputStream inputStream, int bufferSize) {
        char[] buf = new char[bufferSize];
        StringBuilder builder = new StringBuilder();
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(inputStream, "UTF-8");
            int len = reader.read(buf);
            while (len != -1) {
                builder.append(buf, 0, len);
                len = reader.read(buf);
            }
        } catch (Throwable e) {
        } finally {
            IoUtils.closeQuietly(reader);
            IoUtils.closeQuietly(inputStream);
        }
        return builder.toString();
    }
}
