/*
 * Runs on each ticker timeout to move both seek bars to the playback position in 500 ms steps and
 * to reschedule itself every 250 ms. Ticking stops when the position is -1, and while the panel's
 * playing flag is false it keeps rescheduling without moving the bars.
 */
package com.bribeza.music.image.loader;

import com.bribeza.base.util.DelayedListener;
import com.bribeza.base.util.DelayedRunner;

public final class ProgressTickListener implements DelayedListener {
    final PlayerPanel owner;

    public ProgressTickListener(PlayerPanel playerPanel) {
        this.owner = playerPanel;
    }

    @Override
    public final void onTimeout(DelayedRunner runner) {
        int millis = this.owner.playerManager.getPlayback().getIndicator();
        if (millis != -1) {
            // Rounds up, so 1200 ms gives step 3, while bindSong's integer division gives 2 for
            // the same value.
            millis = (int) Math.ceil(((double) millis) / 500.0d);
            if (this.owner.playing) {
                this.owner.miniProgress.setProgress(millis);
                this.owner.fullProgress.setProgress(millis);
            }
            runner.schedule(250L);
        }
    }
}
