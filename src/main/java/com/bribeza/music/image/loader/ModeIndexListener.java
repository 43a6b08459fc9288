/*
 * Turns a mode-button index into a stats report and an event posted on the event bus: index 1
 * reports "shuffle", 2 "repeat" and 3 "cycle", each with its own event type. Any other index is
 * ignored, with no report and no event.
 */
package com.bribeza.music.image.loader;

import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.widget.OnIndexListener;
import com.bribeza.music.network.event.AlbumArtEvent;
import com.bribeza.music.network.event.LogoutEvent;
import com.bribeza.music.network.event.SignupEvent;

public final class ModeIndexListener implements OnIndexListener {
    final PlayerPanel panel;

    public ModeIndexListener(PlayerPanel playerPanel) {
        this.panel = playerPanel;
    }

    @Override
    public final void onIndex(int index) {
        switch (index) {
            case 1:
                StatsReporter.reportPlayerEvent("shuffle");
                EventBusHelper.postEvent(new LogoutEvent());
                return;
            case 2:
                StatsReporter.reportPlayerEvent("repeat");
                EventBusHelper.postEvent(new SignupEvent());
                return;
            case 3:
                StatsReporter.reportPlayerEvent("cycle");
                EventBusHelper.postEvent(new AlbumArtEvent());
                return;
            default:
                return;
        }
    }
}
