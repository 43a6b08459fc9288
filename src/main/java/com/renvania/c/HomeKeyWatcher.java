/*
 * Subscribes a CloseDialogReceiver, built with a reference to this watcher, to the
 * ACTION_CLOSE_SYSTEM_DIALOGS broadcast on the given context; the public listener field is what
 * that receiver can reach through the watcher. Call register before unregister and pair each call
 * with the other.
 */
package com.renvania.c;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class HomeKeyWatcher {

    private Context context;
    private IntentFilter closeDialogFilter;
    private CloseDialogReceiver closeDialogReceiver;
    public HomeKeyListener listener;
    
    public HomeKeyWatcher(Context context) {
        this.context = context;
        closeDialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        closeDialogReceiver = new CloseDialogReceiver(this);
    }

    public final void register() {
        if (closeDialogReceiver == null) {
            closeDialogReceiver = new CloseDialogReceiver(this);
        }
        if (closeDialogFilter == null) {
            closeDialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        }
        context.registerReceiver(closeDialogReceiver, closeDialogFilter);
    }
    
    public final void unregister() {
        if (closeDialogReceiver != null) {
            // The framework throws IllegalArgumentException if this receiver is not currently
            // registered, for example on a second unregister in a row.
            context.unregisterReceiver(closeDialogReceiver);
        }
    }
}
