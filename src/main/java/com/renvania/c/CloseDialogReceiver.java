/*
 * Reads the "reason" extra of each broadcast it gets and calls the current listener of the
 * HomeKeyWatcher it was built with.
 */
package com.renvania.c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells the watcher's listener when the home key (pressed) or the recent-apps key (released)
 * closes the system dialogs.
 */
final class CloseDialogReceiver extends BroadcastReceiver {
    private final HomeKeyWatcher watcher;

    CloseDialogReceiver(HomeKeyWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("reason");
        // Read on every broadcast, so a listener set or cleared on the watcher later is picked up.
        // With no listener or no reason, nothing happens.
        HomeKeyListener listener = watcher.listener;
        if (listener == null || reason == null) {
            return;
        }
        if (reason.equals("homekey")) {
            listener.onPressed();
        } else if (reason.equals("recentapps")) {
            listener.onReleased();
        }
    }
}
