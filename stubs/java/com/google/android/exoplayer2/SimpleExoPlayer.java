// Stand-in for ExoPlayer: a plain player on android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<EventListener> listeners = new ArrayList<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;

    SimpleExoPlayer() {
        mediaPlayer.setOnPreparedListener(mp -> {
            setState(STATE_READY);
            if (playWhenReady) mediaPlayer.start();
        });
        mediaPlayer.setOnCompletionListener(mp -> setState(STATE_ENDED));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            reportError(new ExoPlaybackException("MediaPlayer error " + what + " (" + extra + ")", null));
            return true;
        });
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /** Opens the source and prepares it in the background; READY follows once it is prepared. */
    public void prepare(MediaSource mediaSource) {
        mediaPlayer.reset();
        try {
            mediaSource.setDataSource(mediaPlayer);
        } catch (IOException e) {
            reportError(new ExoPlaybackException(e.getMessage(), e));
            return;
        }
        setState(STATE_BUFFERING);
        mediaPlayer.prepareAsync();
    }

    /**
     * ExoPlayer also calls onPlayerStateChanged when only playWhenReady changes; this stub tells
     * listeners nothing here.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (state != STATE_READY) return;
        if (playWhenReady) {
            mediaPlayer.start();
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    /** Seeking an ended player makes it ready to play again. */
    public void seekTo(long positionMs) {
        // ExoPlayer accepts a seek in any state; this stub ignores one unless READY or ENDED.
        if (state != STATE_READY && state != STATE_ENDED) return;
        mediaPlayer.seekTo((int) positionMs);
        setState(STATE_READY);
    }

    /** Called by PlayerView as its surface comes and goes; null detaches the video. */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        if (!released) mediaPlayer.setDisplay(holder);
    }

    public void release() {
        released = true;
        listeners.clear();
        mediaPlayer.release();
    }

    private void reportError(ExoPlaybackException error) {
        // ExoPlayer also reports the move to STATE_IDLE through onPlayerStateChanged; here the
        // state is set silently.
        state = STATE_IDLE;
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerError(error);
        }
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, newState);
        }
    }
}
