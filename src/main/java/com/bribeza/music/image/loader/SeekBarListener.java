/*
 * Connects a seek bar to playback: dragging stops the ticker, each change updates the position
 * text and both lyric views in milliseconds, and releasing seeks playback and restarts the ticker
 * if playback is running.
 */
package com.bribeza.music.image.loader;

import android.widget.SeekBar;

import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StringUtils;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final PlayerPanel owner;

    public SeekBarListener(PlayerPanel playerPanel) {
        this.owner = playerPanel;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is in 500 ms steps, so step 120 seeks to 60000 ms.
        this.owner.playerManager.getPlayback().seekTo(seekBar.getProgress() * 500);
        if (this.owner.playerManager.getPlayback().isPlaying()) {
            // When paused the ticker stays cancelled, so the bars remain where the user left them.
            this.owner.refreshProgress();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        StatsReporter.reportPlayerEvent("drag");
        // The ticker is stopped so its periodic updates do not pull the thumb back during the
        // drag.
        this.owner.ticker.cancel();
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // For example step 7 becomes 3500 ms for the time text and lyrics.
        progress *= 500;
        if (fromUser) {
            // Only user changes stop the ticker; changes made by the ticker itself reach this
            // method with fromUser false and leave it running.
            this.owner.ticker.cancel();
        }
        this.owner.positionView.setText(StringUtils.formatDuration(progress));
        this.owner.rightPage.updateLyricLine(progress, fromUser);
        this.owner.lyricView.seekToTime(progress, fromUser);
    }
}
