package com.aldaren.slideshow.videomaker.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import com.aldaren.slideshow.videomaker.R;
import com.aldaren.slideshow.videomaker.tabview.PromoAppTabView;

/**
 * The full list of promoted apps.
 */
public class ActivityPromoApp extends SuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_content);
        setupToolbar(R.string.navigation_text_more_apps);
        ((ViewGroup) findViewById(R.id.content_view)).addView(new PromoAppTabView(this, false));
    }
}
