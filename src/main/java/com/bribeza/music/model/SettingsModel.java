package com.bribeza.music.model;

import com.bribeza.base.FlagStore;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.DataStore;
import com.bribeza.framework.Lifecycle;
import com.bribeza.music.network.event.NetworkEvent;
import com.bribeza.music.model.playback.SettingsRecord;

/**
 * Holds the SettingsRecord settings and persists them through DataStore under "config"/"setting".
 */
public final class SettingsModel implements Lifecycle {
    public DataStore framework = null;
    public SettingsRecord record = null;

    SettingsModel() {
        this.framework = DataStore.create();
        this.record = new SettingsRecord();
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void onDestroy() {
    }

    /**
     * Writes only when the delete-source-file option actually changes, so repeating the same value causes no
     * save.
     */
    public final void setOption(boolean z) {
        if (z != this.record.isDeleteSourceFile()) {
            this.record.setDeleteSourceFile(z);
            saveSettings();
        }
    }

    /**
     * Static and independent of any instance. Resets the flag, posts a NetworkEvent on the
     * event bus, and calls reportOfflineClick.
     */
    public static void init() {
        FlagStore.setFlag("2d4ef8fcc15f2ae8f52b326892c09a6c", false);
        EventBusHelper.postEvent(new NetworkEvent());
        StatsReporter.reportOfflineClick();
    }

    public final void saveSettings() {
        this.framework.write("config", "setting", this.record);
    }
}
