package com.aldaren.slideshow.videomaker.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import com.aldaren.slideshow.videomaker.R;
import com.aldaren.slideshow.videomaker.tabview.MyVideoTabView;

/**
 * The videos made so far, listed by MyVideoTabView.
 */
public class ActivityMyVideo extends SuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_content);
        setupToolbar(R.string.navigation_text_my_video);
        ((ViewGroup) findViewById(R.id.content_view)).addView(new MyVideoTabView(this));
    }
}
