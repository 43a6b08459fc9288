/*
 * Holds one equalizer mode's numeric id, as passed to EqualizerHelper.setMode, with its name and
 * subtitle resolved from string resources at construction.
 */
package com.bribeza.music.service.playback;

import com.bribeza.base.util.AppContext;

/**
 * Simple pojo for equalizer mode.
 */
public final class EqualizerMode {
    public int id;
    public String name;
    public String subtitle;

    public EqualizerMode(int id, int nameResId, int subtitleResId) {
        this.id = id;
        this.name = AppContext.getResources().getString(nameResId);
        this.subtitle = AppContext.getResources().getString(subtitleResId);
    }
}
