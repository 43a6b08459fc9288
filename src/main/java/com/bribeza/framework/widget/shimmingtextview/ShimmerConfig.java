package com.bribeza.framework.widget.shimmingtextview;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Settings read by ShimmerStarter. Its listener resets animator to null.
 */
public final class ShimmerConfig {
    Animator.AnimatorListener listener;
    int repeatCount = -1;
    long duration = 3500;
    long startDelay = 2000;
    int direction = 0;
    public ObjectAnimator animator;

    /**
     * Starts the sweep unless one runs. A view not yet sized starts it from its first size change.
     */
    public final void initIfNeeded(ShimmerTextView view) {
        if (animator != null) {
            return;
        }
        Runnable start = new ShimmerStarter(this, view);
        if (view.isActive()) {
            start.run();
        } else {
            view.setCallback(new StartOnActiveCallback(this, start));
        }
    }

    /**
     * Cancels the running sweep; its end callback turns the shimmer off and clears animator.
     */
    public final void release() {
        if (animator != null) {
            animator.cancel();
        }
    }
}
