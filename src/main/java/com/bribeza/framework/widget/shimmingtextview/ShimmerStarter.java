/*
 * Starts a horizontal shimmer sweep on a Shimmerable view by animating its gradientX property
 * across the view's width, with repeat count, duration and start delay taken from a ShimmerConfig.
 * The running animator is stored in the config. Its end callback switches the shader off, requests
 * a redraw and clears that field so another sweep can be started.
 */
package com.bribeza.framework.widget.shimmingtextview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public final class ShimmerStarter implements Runnable {
    final ShimmerConfig config;
    final View view;

    public ShimmerStarter(ShimmerConfig shimmerConfig, View view) {
        this.config = shimmerConfig;
        this.view = view;
    }

    @Override
    @TargetApi(16)
    public final void run() {
        float f = 0.0f;
        ((Shimmerable) this.view).setActive(true);
        // The view must already have a width; a width of 0 makes a sweep that does not move.
        float f2 = (float) this.view.getWidth();
        // Direction 1 sweeps right to left, e.g. width 300 animates from 300 to 0 instead of from
        // 0 to 300.
        if (this.config.direction == 1) {
            f = (float) this.view.getWidth();
            f2 = 0.0f;
        }
        // ObjectAnimator reaches setGradientX through this property name.
        this.config.animator = ObjectAnimator.ofFloat(this.view, "gradientX", new float[]{f, f2});
        this.config.animator.setRepeatCount(this.config.repeatCount);
        this.config.animator.setDuration(this.config.duration);
        this.config.animator.setStartDelay(this.config.startDelay);
        this.config.animator.addListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationStart(Animator animation) {
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                ((Shimmerable) ShimmerStarter.this.view).setActive(false);
                // postInvalidateOnAnimation needs API 16, so older devices fall back to
                // postInvalidate.
                if (Build.VERSION.SDK_INT < 16) {
                    ShimmerStarter.this.view.postInvalidate();
                } else {
                    ShimmerStarter.this.view.postInvalidateOnAnimation();
                }
                ShimmerStarter.this.config.animator = null;
            }

            @Override
            public final void onAnimationCancel(Animator animator) {
            }

            @Override
            public final void onAnimationRepeat(Animator animator) {
            }
        });
        // The config's own listener is added after the internal one, so both are notified.
        if (this.config.listener != null) {
            this.config.animator.addListener(this.config.listener);
        }
        this.config.animator.start();
    }
}
