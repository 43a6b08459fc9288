package com.bribeza.framework.widget.shimmingtextview;

/**
 * Runs the runnable from onStart, which ShimmerTextView fires when its painter becomes active.
 */
public final class ShimmerConfig$2 implements ShimmerCallback {
    final ShimmerConfig config;
    final Runnable runnable;

    public ShimmerConfig$2(ShimmerConfig shimmerConfig, Runnable runnable) {
        this.config = shimmerConfig;
        this.runnable = runnable;
    }

    @Override
    public final void onStart() {
        this.runnable.run();
    }
}
