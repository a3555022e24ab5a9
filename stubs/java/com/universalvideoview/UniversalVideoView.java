// Stand-in for the UniversalVideoView library: plays a video file through android.media.MediaPlayer
// on this SurfaceView.
package com.universalvideoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The library measures the view to the video's aspect ratio; this stub takes whatever size its
 * layout gives.
 */
public class UniversalVideoView extends SurfaceView implements SurfaceHolder.Callback {

    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }

    private MediaPlayer mediaPlayer;
    private boolean prepared;
    /** start() may come before the file is prepared; it then starts once prepared. */
    private boolean startWhenPrepared;
    private boolean fullscreen;
    private SurfaceHolder surfaceHolder;
    private UniversalMediaController mediaController;
    private VideoViewCallback callback;

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setMediaController(UniversalMediaController controller) {
        mediaController = controller;
        controller.setVideoView(this);
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        this.callback = callback;
    }

    /** Opens the file and prepares it in the background; the picture shows once the surface exists. */
    public void setVideoPath(String path) {
        closePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (callback != null) callback.onBufferingEnd(mp);
            if (startWhenPrepared) start();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            startWhenPrepared = false;
            if (mediaController != null) mediaController.showPlaying(false);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            showError();
            return true;
        });
        if (mediaController != null) mediaController.showError(false);
        try {
            mediaPlayer.setDataSource(path);
        } catch (IOException e) {
            showError();
            return;
        }
        if (surfaceHolder != null) mediaPlayer.setDisplay(surfaceHolder);
        // The library reports buffering from MediaPlayer info events during playback; this stub
        // reports it only around preparing.
        if (callback != null) callback.onBufferingStart(mediaPlayer);
        mediaPlayer.prepareAsync();
    }

    public void start() {
        startWhenPrepared = true;
        if (!prepared) return;
        mediaPlayer.start();
        if (mediaController != null) mediaController.showPlaying(true);
        if (callback != null) callback.onStart(mediaPlayer);
    }

    public void pause() {
        startWhenPrepared = false;
        if (!isPlaying()) return;
        mediaPlayer.pause();
        if (mediaController != null) mediaController.showPlaying(false);
        if (callback != null) callback.onPause(mediaPlayer);
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void closePlayer() {
        if (mediaPlayer == null) return;
        if (prepared) mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
        prepared = false;
        startWhenPrepared = false;
        if (mediaController != null) mediaController.showPlaying(false);
    }

    public void setFullscreen(boolean fullscreen) {
        // The library also sets the activity's orientation here; this stub only records the flag,
        // relabels the button and notifies.
        this.fullscreen = fullscreen;
        if (mediaController != null) mediaController.showFullscreen(fullscreen);
        if (callback != null) callback.onScaleChange(fullscreen);
    }

    boolean isFullscreen() {
        return fullscreen;
    }

    private void showError() {
        prepared = false;
        startWhenPrepared = false;
        if (mediaController != null) mediaController.showError(true);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) mediaPlayer.setDisplay(null);
    }
}
