package com.android.appsupport.internal.ads;

import android.app.Application;

/**
 * Stand-in for the ad mediation SDK's application class (the SDK is not available here). It sets
 * nothing up: the app's own house ads need no start-up.
 */
public class AdApplication extends Application {
}
