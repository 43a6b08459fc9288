/*
 * Seeks playback when the lyric view reports a progress position, passing the value to seekTo
 * without conversion.
 */
package com.bribeza.music.image.loader;

import com.bribeza.music.view.music.ProgressListener;

public final class LyricProgressListener implements ProgressListener {
    final PlayerPanel owner;

    public LyricProgressListener(PlayerPanel playerPanel) {
        this.owner = playerPanel;
    }

    @Override
    public final void onProgress(int progress) {
        this.owner.playerManager.getPlayback().seekTo(progress);
    }
}
