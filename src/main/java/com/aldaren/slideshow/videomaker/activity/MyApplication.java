/*
 * Runs the ad base class setup, then passes the application to NativeLoader's native setup
 * routine.
 */
package com.aldaren.slideshow.videomaker.activity;

import com.android.appsupport.internal.ads.AdApplication;

public class MyApplication extends AdApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		NativeLoader.native_setup(this);
	}
}
