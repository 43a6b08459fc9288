/*
 * A one-shot timer on a Handler bound to the main looper. schedule posts this runnable after the
 * delay, cancel removes it, and run forwards to the DelayedListener. A new schedule cancels the
 * earlier post first, so only the latest deadline fires.
 */
package com.bribeza.base.util;

import android.os.Handler;
import android.os.Looper;

import com.bribeza.framework.NamedHandler;

public final class DelayedRunner implements Runnable {
    private boolean pending;
    private Handler handler;
    private DelayedListener listener;
    private long scheduledTime;

    public DelayedRunner(DelayedListener delayedListener) {
        this();
        this.listener = delayedListener;
    }

    public DelayedRunner() {
        this.pending = false;
        this.handler = new NamedHandler(getClass().getName() + "16", Looper.getMainLooper());
    }

    public final void setListener(DelayedListener delayedListener) {
        this.listener = delayedListener;
    }

    public final void schedule(long delay) {
        cancel();
        long now = System.currentTimeMillis();
        this.pending = true;
        this.scheduledTime = now + delay;
        this.handler.postDelayed(this, this.scheduledTime - now);
    }

    public final void cancel() {
        // A scheduledTime of 0 means nothing has been scheduled since the last cancel. cancel and
        // run both test it.
        if (this.scheduledTime != 0) {
            this.scheduledTime = 0;
            this.pending = false;
            this.handler.removeCallbacks(this);
        }
    }

    @Override
    public final void run() {
        this.pending = false;
        // scheduledTime is not cleared here, so it stays nonzero after firing until the next
        // cancel or schedule. A null listener makes the timeout a no-op.
        if (this.scheduledTime != 0 && this.listener != null) {
            this.listener.onTimeout(this);
        }
    }
}
