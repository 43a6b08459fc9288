/*
 * Handles a pick in the max-download popup, where each item's id equals its title, 1 to 6.
 */
package com.bribeza.music.view.audio;

import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.widget.OnItemClickListener;

final class MaxDownloadItemClickListener implements OnItemClickListener {
    final SettingFragment fragment;

    MaxDownloadItemClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(int itemId) {
        // Only the shown text changes here; the value is sent on by postDownloadSettings, which
        // runs when the fragment pauses.
        this.fragment.maxDownloadValue.setText(Integer.toString(itemId));
        StatsReporter.reportSettingClick("setmax");
    }
}
