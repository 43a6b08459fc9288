/*
 * Receives remaining-time updates from the app's SleepTimer while the fragment is resumed and
 * mirrors them into the fragment's countdown text and autoSleepActive flag.
 */
package com.bribeza.music.view.audio;

import com.bribeza.base.util.StringUtils;
import com.bribeza.music.model.SleepListener;

final class SleepRemainingListener implements SleepListener {
    final SettingFragment fragment;

    SleepRemainingListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRemainingTime(long time) {
        // -1 means no sleep timer is running
        if (time == -1) {
            this.fragment.autoSleepActive = false;
            this.fragment.autoSleepCount.setText(null);
            return;
        }
        this.fragment.autoSleepActive = true;
        // The time is cast to int before formatting, and autoSleepActive set here adds the cancel
        // entry to the next sleep popup.
        this.fragment.autoSleepCount.setText(StringUtils.formatDuration((int) time));
    }
}
