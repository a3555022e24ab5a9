package com.android.internal.madsupport.ads;

/**
 * Interstitial events reported by AdLoader. Every method does nothing unless overridden.
 */
public abstract class AdListener {

    public void onReady() {
    }

    public void onShown() {
    }

    public void onClicked() {
    }

    public void onDismissed() {
    }

    public void onError(String err) {
    }
}
