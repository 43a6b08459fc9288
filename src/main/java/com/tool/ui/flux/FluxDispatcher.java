/*
 * Keeps a list of FluxListener objects and checks that an Application has been assigned to
 * mApplication before it dispatches.
 */
package com.tool.ui.flux;

import android.app.Application;

import com.tool.util.Preconditions;

import java.util.ArrayList;

public final class FluxDispatcher {
    public Application mApplication;
    public ArrayList<FluxListener> listeners = new ArrayList<>();

    public final void dispatch() {
        checkInitialized();
        for (FluxListener listener : listeners) {
        }
    }

    /**
     * Null listeners and listeners already in the list are ignored, so each one appears at most
     * once; the check uses equals.
     */
    public final void addListener(FluxListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Fails through Preconditions.checkArgument while mApplication is still null.
     */
    public final void checkInitialized() {
        Preconditions.checkArgument(mApplication != null, "mApp can't be null, be sure you have called init()");
    }
}
