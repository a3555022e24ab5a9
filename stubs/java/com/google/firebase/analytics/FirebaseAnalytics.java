// Stand-in for Firebase Analytics: keeps the reported screens in memory so tests can read them.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final Context application;
    private final List<String> screens = new ArrayList<>();
    private boolean collectionEnabled = true;

    private FirebaseAnalytics(Context application) {
        this.application = application;
    }

    /** One instance per application; a new application gets a fresh one. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new FirebaseAnalytics(application);
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** Records screenName, or the activity's class name when it is null; nothing while collection is off. */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        if (!collectionEnabled) return;
        screens.add(screenName != null ? screenName : activity.getClass().getName());
    }

    /** The screens reported so far, oldest first. */
    public List<String> getScreens() {
        return Collections.unmodifiableList(new ArrayList<>(screens));
    }
}
