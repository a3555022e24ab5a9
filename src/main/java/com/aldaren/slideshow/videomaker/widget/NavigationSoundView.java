/*
 * Lets the user attach one audio file and preview it. The view switches between an add-sound
 * button and a row with the file name and a delete button; setSoundPath picks which is shown and,
 * for an existing file, prepares a MediaPlayer and records its duration. play, pause and seekTo
 * act on that player and do nothing when none is held, while the delete button and resetSound
 * release it. Taps on the add button go to the listener set by setOnItemAddSoundListener.
 */
package com.aldaren.slideshow.videomaker.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldaren.slideshow.videomaker.R;

import java.io.File;

public class NavigationSoundView extends LinearLayout implements View.OnClickListener {
    private TextView addSoundButton;
    private View soundLayout;
    private TextView soundTitleView;
    private OnClickListener itemAddListener;
    private String soundPath;
    private MediaPlayer mediaPlayer;
    /**
     * Milliseconds from MediaPlayer.getDuration; written only when a player is created, so it
     * keeps its last value after the player is released.
     */
    private int duration;

    public NavigationSoundView(Context context) {
        this(context, null);
    }

    public NavigationSoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationSoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.navigation_sound_view, this);
        addSoundButton = findViewById(R.id.btn_add_sound);
        soundLayout = findViewById(R.id.layout_sound);
        soundTitleView = findViewById(R.id.sound_title);

        // Starts in the empty state: add button shown, sound row hidden.
        addSoundButton.setVisibility(VISIBLE);
        soundLayout.setVisibility(GONE);

        addSoundButton.setOnClickListener(this);
        findViewById(R.id.btn_delete_sound).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // This view is the click listener for both buttons, which are told apart by view id.
        switch (view.getId()) {
            case R.id.btn_add_sound:
                if (itemAddListener != null) {
                    itemAddListener.onClick(view);
                }
                break;

            // Clears the path and returns to the empty state, so getSoundPath then returns null.
            case R.id.btn_delete_sound:
                soundPath = null;
                addSoundButton.setVisibility(VISIBLE);
                soundLayout.setVisibility(GONE);
                releasePlayer();
                break;
        }
    }

    /**
     * Releases the player but keeps the path and the visible sound row, so play does nothing until
     * setSoundPath runs again.
     */
    public void resetSound() {
        releasePlayer();
    }

    public void setOnItemAddSoundListener(OnClickListener listener) {
        itemAddListener = listener;
    }

    /**
     * Returns a File only when a path is set and that file still exists; otherwise null.
     */
    public File getSoundPath() {
        if (soundPath != null) {
            File file = new File(soundPath);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    public void setSoundPath(String path) {
        try {
            soundPath = path;
            // A null or empty path returns to the empty state.
            if (TextUtils.isEmpty(path)) {
                addSoundButton.setVisibility(VISIBLE);
                soundLayout.setVisibility(GONE);
                releasePlayer();
            } else {
                File file = new File(path);
                if (file.exists()) {
                    addSoundButton.setVisibility(GONE);
                    soundLayout.setVisibility(VISIBLE);
                    soundTitleView.setText(file.getName());
                    // Any earlier player is released before one is created for the new file.
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(getContext(), Uri.fromFile(file));
                    // MediaPlayer.create returns null when the file cannot be prepared, leaving no
                    // player.
                    if (mediaPlayer != null) {
                        duration = mediaPlayer.getDuration();
                    }
                } else {
                    // A path to a missing file is stored as an empty string and the empty state is
                    // shown.
                    soundPath = "";
                    addSoundButton.setVisibility(VISIBLE);
                    soundLayout.setVisibility(GONE);
                    releasePlayer();
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public int getMediaDuration() {
        return duration;
    }

    public void play() {
        try {
            if (mediaPlayer != null) {
                // Playback repeats until pause or release.
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Takes seconds, while MediaPlayer seeks in milliseconds, so 5 becomes 5000. Values past the
     * duration (in milliseconds) are ignored.
     */
    public void seekTo(int seconds) {
        try {
            if (mediaPlayer != null) {
                if (seconds * 1000 <= duration) {
                    mediaPlayer.seekTo(seconds * 1000);
                }
            }
        } catch (Throwable e) {
        }
    }

    public void pause() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Reset before release. Errors are swallowed. No player is held afterwards.
     */
    private void releasePlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
            }
        } catch (Throwable e) {
        }
        mediaPlayer = null;
    }
}
