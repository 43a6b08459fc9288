/*
 * Drives the mini-player panel as it slides. While the panel moves, two alpha animators are
 * scrubbed by the slide offset, fading the mini control bar out as the full player view fades in.
 * When fully expanded, the mini play and next buttons stop taking clicks and a TimerEvent is
 * posted; on collapse they are clickable again and a BannerEvent is posted.
 */
package com.bribeza.music.view;

import android.annotation.TargetApi;
import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.framework.widget.slidinguppanel.PanelSlideListener;
import com.bribeza.music.gp.R;
import com.bribeza.music.network.event.BannerEvent;
import com.bribeza.music.network.event.TimerEvent;

public final class MiniPlayerSlideListener implements PanelSlideListener {

    final HomePagerAdapter pagerAdapter;
    private ObjectAnimator miniControlAnimator;
    private ObjectAnimator playerViewAnimator;

    public MiniPlayerSlideListener(HomePagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }

    @TargetApi(11)
    @Override
    public final void onPanelSlide(View panel, float offset) {
        // Both animators are built on the first slide from views inside the panel passed at that
        // moment; later calls reuse them, so they stay bound to that panel's children.
        if (miniControlAnimator == null) {
            miniControlAnimator = ObjectAnimator.ofFloat(panel.findViewById(R.id.mini_controll_bar),
                    "alpha", new float[]{1.0f, 0.0f});
            miniControlAnimator.setDuration(1000L);
            playerViewAnimator = ObjectAnimator.ofFloat(panel.findViewById(R.id.player_view),
                    "alpha", new float[]{0.0f, 1.0f});
            playerViewAnimator.setDuration(1000L);
        }
        // The animators are positioned, never started: offset 0 shows the start of both fades and
        // offset 1 the 1000 ms end, so an offset of 0.25 places each one at 250 ms.
        miniControlAnimator.setCurrentPlayTime((long) (1000 * offset));
        playerViewAnimator.setCurrentPlayTime((long) (1000 * offset));
    }

    @Override
    public final void onPanelExpanded(View panel) {
        panel.findViewById(R.id.mini_play_button).setClickable(false);
        panel.findViewById(R.id.mini_next_button).setClickable(false);
        EventBusHelper.postEvent(new TimerEvent());
    }

    @Override
    public final void onPanelCollapsed(View panel) {
        panel.findViewById(R.id.mini_play_button).setClickable(true);
        panel.findViewById(R.id.mini_next_button).setClickable(true);
        EventBusHelper.postEvent(new BannerEvent());
    }
}
