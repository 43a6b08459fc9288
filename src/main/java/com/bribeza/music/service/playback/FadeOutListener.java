package com.bribeza.music.service.playback;

import android.view.animation.LinearInterpolator;

import com.a.a.x;
import com.a.a.z;
import com.bribeza.base.util.ExceptionUtils;

final class FadeOutListener implements com.a.a.b, z {
    final MusicPlayer owner;
    private x animator;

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
        // Does nothing after release, when holder is null. The single animator is reused, so a new
        // fade replaces the running one.
        if (this.owner.holder != null) {
            if (this.animator == null) {
                this.animator = x.b(new float[]{begin, end}).c(1000L);
                this.animator.a(new LinearInterpolator());
                this.animator.a((z) this);
                this.animator.a((com.a.a.b) this);
            } else {
                this.animator.b();
                this.animator.a(new float[]{begin, end});
            }
            this.animator.a();
        }
    }

    /**
     * Applies each animated value to both channels.
     */
    @Override
    public final void a(x valueAnimator) {
        if (this.owner.holder != null) {
            float f = ((Float) valueAnimator.i()).floatValue();
            this.owner.holder.setVolume(f, f);
        }
    }

    @Override
    public final void c(com.a.a.a animation) {
    }

    @Override
    public final void b(com.a.a.a animation) {
        // Only a fade that ends at 0 pauses the player. A fade up to 1 needs no end action. A
        // failed pause marks the player RELEASED so it is rebuilt later.
        if (((Float) ((x) animation).i()).floatValue() == 0.0F) {
            try {
                this.owner.holder.pause();
            } catch (Exception ex) {
                ExceptionUtils.logError(ex);
                this.owner.setState(MusicPlayer.STATE_RELEASED);
            }
        }
    }

    @Override
    public final void d(com.a.a.a animation) {
    }

    @Override
    public final void a(com.a.a.a animation) {
    }
}
