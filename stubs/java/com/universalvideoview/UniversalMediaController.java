// Stand-in for the UniversalVideoView library: play/pause and fullscreen buttons for a
// UniversalVideoView, and an error view shown when playback fails. Its views are built in code.
package com.universalvideoview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UniversalMediaController extends FrameLayout {

    private final Button playPauseButton;
    private final Button fullscreenButton;
    private final TextView errorView;
    private UniversalVideoView videoView;

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unlike the library's inflated controller, this one has no seek bar, time display, title
        // or loading view, and never hides itself.
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0x80000000);
        playPauseButton = new Button(context);
        playPauseButton.setText("Play");
        playPauseButton.setOnClickListener(v -> {
            if (videoView == null) return;
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
        });
        fullscreenButton = new Button(context);
        fullscreenButton.setText("Full");
        fullscreenButton.setOnClickListener(v -> {
            if (videoView != null) videoView.setFullscreen(!videoView.isFullscreen());
        });
        bar.addView(playPauseButton);
        bar.addView(fullscreenButton);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        errorView = new TextView(context);
        errorView.setId(getResources().getIdentifier("error_layout", "id", getContext().getPackageName()));
        errorView.setText("Playback error");
        errorView.setTextColor(Color.WHITE);
        errorView.setBackgroundColor(Color.DKGRAY);
        errorView.setGravity(Gravity.CENTER);
        errorView.setVisibility(GONE);
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnErrorViewClick(View.OnClickListener listener) {
        errorView.setOnClickListener(listener);
    }

    void setVideoView(UniversalVideoView videoView) {
        this.videoView = videoView;
    }

    void showPlaying(boolean playing) {
        playPauseButton.setText(playing ? "Pause" : "Play");
    }

    void showFullscreen(boolean fullscreen) {
        fullscreenButton.setText(fullscreen ? "Exit" : "Full");
    }

    void showError(boolean show) {
        errorView.setVisibility(show ? VISIBLE : GONE);
    }
}
