package com.android.appsupport.internal.ads;

/**
 * Stand-in for the ad mediation SDK: told when a full-screen ad step is over (onComplete) and when
 * an ad was shown (onDisplayed).
 */
public abstract class AdCallback {
    public abstract void onComplete();

    public void onDisplayed() {
    }
}
