package com.android.appsupport.internal.ads;

/**
 * Stand-in for the ad mediation SDK: its ad networks. Only MAD, the app's own house ads, is served
 * here.
 */
public enum AdItem {
    ADM, FAN, MAD
}
