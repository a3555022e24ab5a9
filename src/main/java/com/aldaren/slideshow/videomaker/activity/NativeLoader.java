/*
 * Loads the ffmpeg-checker native library when the class is first used and exposes its native
 * setup entry point.
 */
package com.aldaren.slideshow.videomaker.activity;

import android.content.Context;

public class NativeLoader {

    static {
        System.loadLibrary("ffmpeg-checker");
    }

    public static native void native_setup(Context context);

}
