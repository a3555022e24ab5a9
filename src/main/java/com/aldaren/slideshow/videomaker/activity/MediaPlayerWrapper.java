/*
 * Wraps one lazily created MediaPlayer so callers can prepare a URL, start, pause, seek and read
 * position or duration without checking player state. It tracks a prepared flag, a loading flag
 * and a numeric state. prepare creates the player on first use, or resets the existing one, then
 * prepares asynchronously. onPrepared marks it ready and starts it when autoStart was asked for.
 * Errors from the player or from setup reach the optional error listener. Queries return 0 while
 * unprepared, and player exceptions are swallowed.
 */
package com.aldaren.slideshow.videomaker.activity;

import android.media.MediaPlayer;

public class MediaPlayerWrapper implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {

    private MediaPlayer player;
    private String dataSource;
    private boolean prepared;
    private boolean loading;
    private boolean autoStart;
    /**
     * Set to 0 by reset, release or failed setup, 3 by prepare, 1 by start, and 2 by pause or
     * completion.
     */
    private int state = 0;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnCompletionListener completionListener;

    public void setPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void prepare(String url, boolean autoStart, boolean loop) {
        // A prepare made while one is pending is ignored. loading is cleared by onPrepared,
        // onError, release or the catch below.
        if (loading) {
            return;
        }
        loading = true;

        try {
            state = 3;
            this.autoStart = autoStart;
            if (player == null) {
                player = new MediaPlayer();
                // Looping and listeners are set only when the player is created, so the loop
                // argument of later calls has no effect on a reused player.
                player.setLooping(loop);
                player.setOnPreparedListener(this);
                player.setOnErrorListener(this);
                player.setOnCompletionListener(this);
            } else {
                // reset runs after state was set to 3 and puts it back to 0, so a reused player
                // reports 0 while preparing.
                reset();
            }
            dataSource = url;
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Throwable e) {
            // On failure the player is released and the wrapper goes back to idle, and the error
            // listener receives a null player.
            if (player != null) {
                player.release();
            }
            player = null;
            state = 0;
            loading = false;
            if (errorListener != null) {
                errorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        loading = false;
        if (errorListener != null) {
            errorListener.onError(mp, what, extra);
        }
        // Returning true tells MediaPlayer the error was handled, so onCompletion is not called
        // for it.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        loading = false;
        if (autoStart) {
            // start runs before preparedListener, so with autoStart that listener sees a player
            // already playing.
            start();
        }
        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        state = 2;
        if (completionListener != null) {
            completionListener.onCompletion(mp);
        }
    }

    public void start() {
        try {
            // Does nothing until onPrepared has set prepared, so an early call is dropped rather
            // than queued.
            if (player != null && prepared) {
                player.start();
                state = 1;
            }
        } catch (Throwable e) {
            // ignored
        }
    }

    public void seekTo(int ms) {
        if (player == null) {
            return;
        }
        try {
            player.seekTo(ms);
        } catch (Throwable e) {
            // ignored
        }
    }

    public int getCurrentPosition() {
        int position = 0;
        if (player != null && prepared) {
            try {
                position = player.getCurrentPosition();
            } catch (Throwable e) {
                // ignored
            }
        }
        return position;
    }

    public int getDuration() {
        int duration = 0;
        if (player != null && prepared) {
            try {
                duration = player.getDuration();
            } catch (Throwable e) {
                // ignored
            }
        }
        return duration;
    }

    public void pause() {
        if (player == null) {
            return;
        }
        try {
            // Only a playing player is paused; otherwise state stays as it was.
            if (player.isPlaying()) {
                player.pause();
                state = 2;
            }
        } catch (Throwable e) {
            // ignored
        }
    }

    public void reset() {
        if (player == null) {
            return;
        }
        try {
            player.reset();
            prepared = false;
            state = 0;
        } catch (Throwable e) {
            // ignored
        }
    }

    public void release() {
        if (player == null) {
            return;
        }
        try {
            player.release();
            // Dropping the reference makes the next prepare build a fresh MediaPlayer with its
            // listeners and looping.
            player = null;
            prepared = false;
            loading = false;
            state = 0;
        } catch (Throwable e) {
            // ignored
        }
    }

}
