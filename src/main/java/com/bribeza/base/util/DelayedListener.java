/*
 * Callback that DelayedRunner calls on the main looper when its delay elapses.
 */
package com.bribeza.base.util;

public interface DelayedListener {
    void onTimeout(DelayedRunner delayedRunner);
}
