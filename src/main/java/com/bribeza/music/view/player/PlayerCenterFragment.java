/*
 * Provides the player's centre page and a cover-change animation. The layout is inflated once,
 * when the fragment is constructed, and onCreateView returns that same view. A tap on the down
 * arrow posts a CountChangedEvent with the arrow's id on the event bus. animateCover runs a 500 ms
 * effect. It copies the cover drawable to an overlay image, then slides the overlay up by its own
 * height while fading it from 1 to 0.25. At the same time it scales the cover from 0.8 to 1 and
 * fades it from 0.5 to 1. A listener shows the overlay at the start and puts it back to rest at
 * the end.
 */
package com.bribeza.music.view.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.music.network.event.CountChangedEvent;
import com.bribeza.music.gp.R;

public final class PlayerCenterFragment extends Fragment  implements View.OnClickListener {

    private View arrowDown;
    /**
     * Because this is inflated at field initialisation, findChildView and animateCover work even
     * before onCreateView has run.
     */
    private View centerView = LayoutInflater.from(AppContext.context).inflate(R.layout.layout_player_center, null);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        arrowDown = centerView.findViewById(R.id.player_center_arrow_down);
        arrowDown.setOnClickListener(this);
        return centerView;
    }

    public final View findChildView(int id){
        // Returns null when the id is not in the centre layout.
        return centerView == null ? null : centerView.findViewById(id);
    }

    @Override
    public final void onClick(View view) {
        EventBusHelper.postEvent(new CountChangedEvent(view.getId()));
    }

    public final void animateCover() {
        final ImageView image = (ImageView) centerView.findViewById(R.id.player_view_hq_cover);
        final ImageView maskImage = (ImageView) centerView.findViewById(R.id.player_view_hq_cover_top);
        // The overlay starts as a copy of whatever the cover shows at the moment of the call.
        maskImage.setImageDrawable(image.getDrawable());
        AnimatorSet animatorSet = new AnimatorSet();
        // With a single value, the animator runs from the current translationY to minus the
        // overlay's height. For example, an overlay 300 px tall ends at -300. If the overlay has
        // not been laid out, its height is 0 and it does not move.
        Animator firstAnimator = ObjectAnimator.ofFloat(maskImage, "translationY", new float[] {
                -maskImage.getHeight()
        });
        firstAnimator.setInterpolator(new DecelerateInterpolator(0.8F));
        Animator secondAnimator = ObjectAnimator.ofFloat(image,"scaleX",new float[]{0.8F, 1.0F});
        secondAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        Animator thirdAnimator = ObjectAnimator.ofFloat(image,"scaleY",new float[]{0.8F, 1.0F});
        thirdAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(new Animator[]{
                firstAnimator, ObjectAnimator.ofFloat(maskImage, "alpha", new float[]{1.0F, 0.25F}), ObjectAnimator.ofFloat(image, "alpha",new float[]{0.5F, 1.0F}), secondAnimator, thirdAnimator
        });
        animatorSet.setDuration(500L);
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public final void onAnimationStart(Animator animator) {
                maskImage.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onAnimationEnd(Animator animator) {
                // Resets every property the effect may have changed, so the next call starts from
                // rest with the overlay hidden.
                maskImage.setVisibility(View.INVISIBLE);
                ViewHelper.setTranslationY(maskImage, 0.0f);
                ViewHelper.setAlpha(maskImage, 1.0f);
                ViewHelper.setScaleX(maskImage, 1.0f);
                ViewHelper.setScaleY(maskImage, 1.0f);
            }
        });
        animatorSet.start();
    }

}
