package com.bribeza.music.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the "com.bribeza.music.download.pause" broadcast and toggles the task named by its
 * sequence, so one action both pauses and resumes.
 */
final class PauseReceiver extends BroadcastReceiver {
    final DownloadManager owner;

    private PauseReceiver(DownloadManager manager) {
        owner = manager;
    }

    PauseReceiver(DownloadManager manager, byte unused) {
        this(manager);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.bribeza.music.download.pause")) {
            // A missing "seq" extra reads as 0 and toggles the task with that sequence, if one
            // exists.
            short taskSeq = intent.getExtras().getShort("seq");
            owner.toggleTask(taskSeq);
        }
    }
}
