/*
 * Fades the current track out before switching tracks. MusicPlayer.openTrack creates or restarts
 * this listener's animator from 1 to 0 and stores the next path. Each frame sets both holder
 * channels to the animated value, and the end callback opens the stored path.
 */
package com.bribeza.music.service.playback;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.bribeza.base.util.ExceptionUtils;

final class FadeInListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    ValueAnimator animator;
    String path;
    final MusicPlayer owner;

    FadeInListener(MusicPlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (this.owner.holder != null) {
            float f = ((Float) valueAnimator.getAnimatedValue()).floatValue();
            this.owner.holder.setVolume(f, f);
        }
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Only a fade that finished at exactly 0 switches tracks; volume is restored to 1 after
        // pausing so the new track is audible, then openPath prepares the stored path.
        if (((Float) ((ValueAnimator) animation).getAnimatedValue()).floatValue() == 0.0F && this.owner.holder != null) {
            try {
                this.owner.holder.setVolume(0.0F, 0.0F);
                this.owner.holder.pause();
                this.owner.holder.setVolume(1.0F, 1.0F);
                this.owner.openPath(this.path);
            } catch (Throwable e) {
                ExceptionUtils.logError(e);
            }
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }
}
