/*
 * Ramps player volume for pause and resume: MusicPlayer.pause calls fadeTo(1, 0) and startPlayback
 * calls fadeTo(0, 1). Each animation frame writes the animated value to both channels, and a fade
 * that ends at 0 pauses the player.
 */
package com.bribeza.music.service.playback;

import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.bribeza.base.util.ExceptionUtils;

final class FadeOutListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    final MusicPlayer owner;
    private ValueAnimator animator;

    FadeOutListener(MusicPlayer owner) {
        this.owner = owner;
    }

    /**
     * Animates the player volume from begin to end.
     *
     * @param begin start volume
     * @param end   end volume
     */
    final void fadeTo(int begin, int end) {
        if (this.owner.holder != null) {
            // One animator is created on first use with a one-second linear ramp and this object
            // as both listeners; later calls cancel any running fade and reuse it with the new
            // endpoints, so only one fade runs at a time.
            if (this.animator == null) {
                this.animator = ValueAnimator.ofFloat(new float[]{begin, end}).setDuration(1000L);
                this.animator.setInterpolator(new LinearInterpolator());
                this.animator.addUpdateListener((ValueAnimator.AnimatorUpdateListener) this);
                this.animator.addListener((Animator.AnimatorListener) this);
            } else {
                this.animator.cancel();
                this.animator.setFloatValues(new float[]{begin, end});
            }
            this.animator.start();
        }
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
        // The pause happens only when the fade reached 0, so a fade-out cancelled part way by a
        // following fade-in leaves the player running; if pause throws, the player is marked
        // released so initIfIdle rebuilds it on the next play.
        if (((Float) ((ValueAnimator) animation).getAnimatedValue()).floatValue() == 0.0F) {
            try {
                this.owner.holder.pause();
            } catch (Exception ex) {
                ExceptionUtils.logError(ex);
                this.owner.setState(MusicPlayer.STATE_RELEASED);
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
