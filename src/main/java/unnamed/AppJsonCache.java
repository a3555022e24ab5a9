/*
 * Fetches JSON over HTTP and reads and writes it as UTF-8 text files in the app cache directory.
 * fetchJson, loadCachedJson, downloadString and readCachedString catch every Throwable and report
 * failure as null, so callers test for null instead of catching. readStream is the shared step
 * that decodes a stream and closes it.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * JSON of the app's own server requests (home config, promo list) and its cache files; JsonCache
 * does the same for the house ads.
 */
public class AppJsonCache {
  /**
   * Returns null for a non-200 response, an empty body, a network error or text that is not a JSON
   * object.
   */
  public static JSONObject fetchJson(String url) {
    try {
      String json = downloadString(url);
      if (!TextUtils.isEmpty(json)) {
        return new JSONObject(json);
      }
    } catch (Throwable e) {
      // ignored
    }
    return null;
  }

  public static JSONObject loadCachedJson(Context context, String name) {
    try {
      String json = readCachedString(context, name);
      if (!TextUtils.isEmpty(json)) {
        return new JSONObject(json);
      }
    } catch (Throwable e) {
    }
    return null;
  }

  /**
   * Null unless the server answers 200; a 200 response with an empty body yields "" instead.
   */
  public static String downloadString(String filePath) {
    String result = null;
    try {
      URL url = new URL(filePath);
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      connection.setRequestProperty("User-Agent", "APP_CAT_FACE");

      connection.setDoInput(true);
      // Both timeouts are 20 seconds, so a stalled server blocks the calling thread for at most
      // about that long per phase.
      connection.setReadTimeout(20000);
      connection.setConnectTimeout(20000);
      connection.connect();

      if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
        InputStream inputStream = connection.getInputStream();

        // readStream closes the input stream itself once reading ends.
        result = readStream(inputStream, 1024);
      }
    } catch (Throwable e) {
    }
    return result;
  }
  /*
    Read cache from file
   */
  public static String readCachedString(Context context, String file) {
    String json = null;
    try {
      ensureCacheDir(context);
      File cacheFile = new File(context.getCacheDir(), file);
      // A missing or unreadable file leaves json as null rather than "".
      if (cacheFile.exists() && cacheFile.canRead()) {
        InputStream inputStream = new FileInputStream(cacheFile);
        json = readStream(inputStream, 1024);
      }
    } catch (Throwable e) {
    }
    return json;
  }

  public static void ensureCacheDir(Context context) {
    if (!context.getCacheDir().exists()) {
      context.getCacheDir().mkdirs();
    }
  }

  /**
   * Returns 0 when the file does not exist, the same value as the epoch, so a missing cache
   * compares as older than any written one.
   */
  public static long cacheLastModified(Context context, String file) {
    File cacheFile = new File(context.getCacheDir(), file);
    long lastModified = 0;
    if (cacheFile.exists()) {
      lastModified = cacheFile.lastModified();
    }
    return lastModified;
  }

  public static void writeCache(Context context, String content, String file) {
    FileOutputStream outputStream = null;
    try {
      ensureCacheDir(context);
      // FileOutputStream truncates an existing file, so each write fully replaces the previous
      // cache contents.
      outputStream = new FileOutputStream(new File(context.getCacheDir(), file));
      outputStream.write(content.getBytes("utf-8"));
      outputStream.flush();
    } catch (Throwable e) {
      e.printStackTrace();
    } finally {
      IoUtils.closeQuietly(outputStream);
    }
  }
  /**
   * Reads bufferSize characters per chunk until end of stream. On an error mid-read it returns
   * whatever was decoded so far. Both the reader and the underlying stream are closed in every
   * case.
   */
  public static String readStream(InputStream stream, int bufferSize) {
    Reader reader = null;
    char[] buff = new char[bufferSize];
    StringBuilder out = new StringBuilder();
    int read;

    try {
      reader = new InputStreamReader(stream, "UTF-8");
      while ((read = reader.read(buff)) != -1) {
        out.append(buff, 0, read);
      }
    } catch (Throwable e) {
    } finally {
      IoUtils.closeQuietly(reader);
      IoUtils.closeQuietly(stream);
    }
    return out.toString();
  }
}
