package com.bribeza.music.service.playback;

import com.a.a.x;
import com.a.a.z;
import com.bribeza.base.util.ExceptionUtils;

final class FadeInListener implements com.a.a.b, z {
    x animator;
    String path;
    final MusicPlayer owner;

    FadeInListener(MusicPlayer owner) {
        this.owner = owner;
    }

    /**
     * Applies each animated value to both channels while a track fades out before a switch.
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
        // Acts only when the fade has reached 0. Volume is restored to full before the next path
        // opens, so the new track is not silent.
        if (((Float) ((x) animation).i()).floatValue() == 0.0F && this.owner.holder != null) {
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
    public final void d(com.a.a.a animation) {
    }

    @Override
    public final void a(com.a.a.a animation) {
    }
}
