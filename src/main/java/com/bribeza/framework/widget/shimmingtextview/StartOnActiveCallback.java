/*
 * Holds a sweep starter until the view first gets a size, then runs it when onSizeChanged calls
 * onStart.
 */
package com.bribeza.framework.widget.shimmingtextview;

public final class StartOnActiveCallback implements ShimmerCallback {
    final ShimmerConfig config;
    final Runnable runnable;

    public StartOnActiveCallback(ShimmerConfig shimmerConfig, Runnable runnable) {
        this.config = shimmerConfig;
        this.runnable = runnable;
    }

    @Override
    public final void onStart() {
        this.runnable.run();
    }
}
