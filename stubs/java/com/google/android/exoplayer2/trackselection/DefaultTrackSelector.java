// Stand-in for ExoPlayer: MediaPlayer selects tracks itself, so this holds nothing.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {
}
