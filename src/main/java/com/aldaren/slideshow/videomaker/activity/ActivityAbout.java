package com.aldaren.slideshow.videomaker.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.aldaren.slideshow.videomaker.R;

/**
 * About screen: the app's name and version.
 */
public class ActivityAbout extends SuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setupToolbar(R.string.navigation_text_about);

        ((TextView) findViewById(R.id.title)).setText(R.string.app_name);
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        ((TextView) findViewById(R.id.desc)).setText(getString(R.string.label_version, version));
    }
}
