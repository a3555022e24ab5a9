package com.android.appsupport.internal.ads;

import android.view.ViewGroup;

/**
 * Stand-in for the ad mediation SDK: result of filling an ad slot.
 */
public interface AdViewListener {
    void onAdLoaded(ViewGroup parent, Object adData);

    void onAdFailed(ViewGroup parent, String message);
}
