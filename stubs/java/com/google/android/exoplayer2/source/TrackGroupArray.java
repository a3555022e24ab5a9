// Stand-in for ExoPlayer: only named in Player.EventListener, never reported.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
