package com.android.appsupport.internal.ads.activity;

import android.os.Bundle;

import com.android.appsupport.internal.ads.AdCallback;
import com.android.appsupport.internal.ads.AdItem;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ad mediation SDK's splash base. The splash ad is the house interstitial when the
 * networks asked for include MAD and one is ready; otherwise the callback goes on at once.
 */
public class SplashAdActivity extends AdActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSplash();
    }

    protected void initSplash() {
    }

    protected List<AdItem> getAdNetworks() {
        return Collections.emptyList();
    }

    public void showSplashAd(AdCallback callback, List<AdItem> networks) {
        if (networks != null && networks.contains(AdItem.MAD) && getAdNetworks().contains(AdItem.MAD)) {
            showFullScreenAd(callback);
        } else {
            callback.onComplete();
        }
    }
}
