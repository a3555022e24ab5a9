package com.android.internal.madsupport.ads;

import android.content.Context;
import android.support.annotation.WorkerThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.IoUtils;
import unnamed.StringUtils;

/**
 * Ad icons and images, each kept in the app cache directory under a name derived from its URL.
 */
public class AdFileStore {

    public static File getFile(Context ctx, String url) {
        return new File(ctx.getCacheDir(), StringUtils.hashString(url));
    }

    /**
     * Downloads the file when it is not there yet. A blank URL is never cached.
     */
    @WorkerThread
    public static boolean isCached(Context ctx, String url) {
        if (StringUtils.isBlank(url)) return false;
        File file = getFile(ctx, url);
        if (!file.exists()) download(url, file);
        return file.exists();
    }

    /**
     * Writes to a temporary file first, so a failed or partial download never leaves a file under
     * the final name.
     */
    private static void download(String url, File file) {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        File temp = null;
        try {
            File dir = file.getParentFile();
            if (!dir.exists()) dir.mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            conn.setReadTimeout(10 * 1000);
            conn.setConnectTimeout(10 * 1000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return;
            in = conn.getInputStream();
            temp = File.createTempFile("mad", ".tmp", dir);
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            out = null;
            temp.renameTo(file);
        } catch (Throwable ignored) {
        } finally {
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(in);
            if (temp != null && temp.exists()) temp.delete();
            if (conn != null) conn.disconnect();
        }
    }
}
