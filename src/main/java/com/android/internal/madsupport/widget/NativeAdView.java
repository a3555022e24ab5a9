package com.android.internal.madsupport.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.android.internal.madsupport.ads.NativeAdCallback;
import com.android.internal.madsupport.model.NativeMAdDetails;

import java.util.List;

import unnamed.PackageHelper;

/**
 * Root view of the native and banner ad layouts.
 */
public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A click on any of the views opens the click URL of the ad. A failure to open it goes to the
     * callback's onError.
     */
    public void setClickableViews(List<View> views, final NativeMAdDetails details, final NativeAdCallback callback) {
        OnClickListener clickListener = (v) -> {
            try {
                PackageHelper.openUrl(getContext(), details.getClickUrl());
            } catch (Throwable t) {
                if (callback != null) callback.onError(t.getMessage());
            }
        };
        for (View view : views) {
            if (view != null) view.setOnClickListener(clickListener);
        }
    }

    /**
     * The bitmap may be null when the image is not cached, which leaves the media view empty.
     */
    public void setMediaView(MediaView media, Bitmap image, NativeMAdDetails details) {
        media.setImageBitmap(image);
    }
}
