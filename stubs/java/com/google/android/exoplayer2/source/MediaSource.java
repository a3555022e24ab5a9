// Stand-in for ExoPlayer: a media source the MediaPlayer-backed player can open.
package com.google.android.exoplayer2.source;

import android.media.MediaPlayer;

import java.io.IOException;

public interface MediaSource {

    /** Points the player at this source's media. */
    void setDataSource(MediaPlayer player) throws IOException;
}
