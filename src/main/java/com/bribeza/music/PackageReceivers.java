/*
 * Holds three broadcast receivers as instance fields. Each turns one system broadcast into one app
 * action: a default-player report, a save of the feature switches, or a NetworkEvent on the event
 * bus. None of them reads the Intent, so every broadcast delivered to a receiver triggers its
 * action unconditionally.
 */
package com.bribeza.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bribeza.base.util.EventBusHelper;
import com.bribeza.music.model.FeatureSwitches;
import com.bribeza.music.network.event.NetworkEvent;

/**
 * The receivers MainController.setup registers on the application context and onDestroy
 * unregisters: package changes, shutdown and connectivity.
 */
final class PackageReceivers {
    /**
     * An app added, replaced or removed may change which player opens audio files.
     */
    final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainController.reportDefaultPlayer();
        }
    };
    /**
     * The switches are saved as on stop, since a shutdown may not stop the activity.
     */
    final BroadcastReceiver shutdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FeatureSwitches.getInstance().save();
        }
    };
    /**
     * Becomes the NetworkEvent MainController.onNetworkChanged handles.
     */
    final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A fresh event is posted for each broadcast, so repeated connectivity changes produce
            // repeated events.
            EventBusHelper.postEvent(new NetworkEvent());
        }
    };
}
