/*
 * Receives local broadcasts and, for the "ACTION_DB_DATA_CHANGED" action, makes the owning
 * PlaylistStore call load on each registered listener; PlaylistStore.register creates and
 * registers it.
 */
package com.bribeza.music.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DataChangeReceiver extends BroadcastReceiver {
    final PlaylistStore owner;

    DataChangeReceiver(PlaylistStore playlistStore) {
        this.owner = playlistStore;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("ACTION_DB_DATA_CHANGED")) {
            this.owner.notifyListeners();
        }
    }
}
