package com.android.appsupport.internal.ads;

/**
 * Stand-in for the ad mediation SDK: result codes.
 */
public class AdConfig {
    public static final int EMPTY_RESULT = 1;
}
