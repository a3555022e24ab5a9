package com.android.internal.madsupport.ads;

/**
 * Which layout NativeAdLoader fills, and which entries it accepts.
 */
public enum AdType {
    TYPE_NATIVE,
    TYPE_NATIVE_BANNER,
    TYPE_BANNER
}
