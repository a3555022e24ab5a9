package com.aldaren.slideshow.videomaker.glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options shared by the app's image requests. Each is built once and kept until release.
 */
public class GlideOptions {
    private static RequestOptions thumbnail;
    private static RequestOptions defaults;
    private static RequestOptions cache;
    private static RequestOptions photoThumb;
    private static RequestOptions header;

    public static synchronized RequestOptions thumbnailOptions() {
        if (thumbnail == null) thumbnail = RequestOptions.centerCropTransform();
        return thumbnail;
    }

    public static synchronized RequestOptions defaultOptions() {
        if (defaults == null) defaults = RequestOptions.fitCenterTransform().diskCacheStrategy(DiskCacheStrategy.ALL);
        return defaults;
    }

    public static synchronized RequestOptions cacheOptions() {
        if (cache == null) cache = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL);
        return cache;
    }

    public static synchronized RequestOptions photoThumbOptions() {
        if (photoThumb == null) photoThumb = RequestOptions.centerCropTransform().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        return photoThumb;
    }

    public static synchronized RequestOptions headerOptions() {
        if (header == null) header = RequestOptions.centerCropTransform().diskCacheStrategy(DiskCacheStrategy.ALL);
        return header;
    }

    public static RequestOptions sizeOf(int width, int height) {
        return RequestOptions.overrideOf(width, height);
    }

    public static synchronized void release() {
        thumbnail = null;
        defaults = null;
        cache = null;
        photoThumb = null;
        header = null;
    }
}
