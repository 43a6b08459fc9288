package com.bribeza.music.view.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.a.a.a;
import com.a.a.c;
import com.a.a.d;
import com.a.a.r;
import com.a.c.a_2;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.music.network.event.CountChangedEvent;
import com.bribeza.music.gp.R;

/**
 * Centre page of the player holding the cover. A click on the down arrow is posted as a
 * CountChangedEvent.
 */
public final class PlayerCenterFragment extends Fragment  implements View.OnClickListener {

    private View arrowDown;
    /**
     * Inflated when the fragment is constructed, not in onCreateView, so findChildView and
     * animateCover can reach views before onCreateView runs. onCreateView returns this same
     * instance.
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
        return centerView == null ? null : centerView.findViewById(id);
    }

    @Override
    public final void onClick(View view) {
        EventBusHelper.postEvent(new CountChangedEvent(view.getId()));
    }

    public final void animateCover() {
        final ImageView image = (ImageView) centerView.findViewById(R.id.player_view_hq_cover);
        final ImageView maskImage = (ImageView) centerView.findViewById(R.id.player_view_hq_cover_top);
        // The mask takes whatever drawable the cover holds at this moment.
        maskImage.setImageDrawable(image.getDrawable());
        d animatorSet = new d();
        // The target is minus the mask's current height, for example -300 for a 300 px tall mask.
        // Before the mask is laid out its height is 0.
        a firstAnimator = r.a(maskImage, "translationY", new float[] {
                -maskImage.getHeight()
        });
        firstAnimator.a(new DecelerateInterpolator(0.8F));
        a secondAnimator = r.a(image,"scaleX",new float[]{0.8F, 1.0F});
        secondAnimator.a(new AccelerateDecelerateInterpolator());
        a thirdAnimator = r.a(image,"scaleY",new float[]{0.8F, 1.0F});
        thirdAnimator.a(new AccelerateDecelerateInterpolator());
        animatorSet.a(new a[]{
                firstAnimator, r.a(maskImage, "alpha", new float[]{1.0F, 0.25F}), r.a(image, "alpha",new float[]{0.5F, 1.0F}), secondAnimator, thirdAnimator
        });
        animatorSet.c(500L);
        animatorSet.a(new c() {

            @Override
            public final void a(a animator) {
                // The mask is visible only between this callback and the one below.
                maskImage.setVisibility(View.VISIBLE);
            }

            @Override
            public final void b(a animator) {
                // The mask is hidden before its properties are reset, so the reset never shows on
                // screen.
                maskImage.setVisibility(View.INVISIBLE);
                a_2.c(maskImage);
                a_2.a(maskImage, 1.0f);
                a_2.a(maskImage);
                a_2.b(maskImage);
            }
        });
        animatorSet.a();
    }

}
