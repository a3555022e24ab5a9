package com.android.internal.madsupport.ads;

import com.android.internal.madsupport.model.NativeMAdDetails;
import com.android.internal.madsupport.widget.NativeAdView;

/**
 * Result of NativeAdLoader.load. The view is null when no view was requested or it could not be
 * built.
 */
public interface NativeAdCallback {

    void onLoaded(NativeAdView ad, NativeMAdDetails details);

    void onError(String err);
}
