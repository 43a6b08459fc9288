/*
 * A one-method callback that receives the new playing flag.
 */
package com.bribeza.music.view.mine;

/**
 * Told by MainController when playback starts (true) or pauses (false).
 */
public interface PlaybackStateListener {
    void onPlaybackStateChanged(boolean isPlaying);
}
