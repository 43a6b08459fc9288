/*
 * Shows a three-bar playing indicator. Each bar is an ImageView in an equal-weight horizontal row.
 * With state 1 the bars show and run three frame animations; otherwise they show fixed images.
 * setState, setVisibility and window attach and detach each start or stop the animations according
 * to the current state.
 */
package com.bribeza.framework.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bribeza.music.gp.R;

public class PlayingIndicator extends LinearLayout {
    
    private ImageView leftBar;
    private ImageView middleBar;
    private ImageView rightBar;
    private AnimationDrawable meter1Animation;
    private AnimationDrawable meter2Animation;
    private AnimationDrawable meter3Animation;
    
    // playback state; 1 means playing
    private int state = 0;
    
    // true between onAttachedToWindow and onDetachedFromWindow
    private boolean attached;

    private Context context;
    
    public PlayingIndicator(Context context) {
        this(context, null);
    }
    
    public PlayingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        setOrientation(HORIZONTAL);
        // Starting at 2 rather than 0 means a first setState(0) still runs stopAnimations, while a
        // first setState(2) does nothing.
        state = 2;
        this.context = context;
        // One LayoutParams object is shared by all three bars. Width 0 with weight 1 gives each
        // bar an equal share of the width after its right margin.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        // 2dp converted to pixels, for example 4px at density 2.
        lp.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
        leftBar = new ImageView(context);
        leftBar.setLayoutParams(lp);
        leftBar.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(leftBar);

        middleBar = new ImageView(context);
        middleBar.setLayoutParams(lp);
        middleBar.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(middleBar);

        rightBar = new ImageView(context);
        rightBar.setLayoutParams(lp);
        rightBar.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(rightBar);
        
        // Each cast requires the resource to inflate as an AnimationDrawable, and each bar gets
        // its own animation so they run independently.
        meter1Animation = (AnimationDrawable) context.getResources().getDrawable(R.anim.peak_meter_1);
        meter2Animation = (AnimationDrawable) context.getResources().getDrawable(R.anim.peak_meter_2);
        meter3Animation = (AnimationDrawable) context.getResources().getDrawable(R.anim.peak_meter_3);
        
        // The bars show fixed images until playing begins.
        stopAnimations();
    }
    
    /**
     * Setting the same value again does nothing. Any value other than 1 stops the animations.
     */
    public final void setState(int state) {
        if (this.state != state) {
            this.state = state;
            if (this.state == 1) {
                startAnimations();
            } else {
                stopAnimations();
            }
        }
    }
    
    private void startAnimations() {
        // stopAnimations() replaces the animated drawables with static frames
        leftBar.setImageDrawable(meter1Animation);
        middleBar.setImageDrawable(meter2Animation);
        rightBar.setImageDrawable(meter3Animation);
        
        // The animations are started after being attached to the bars, so the running frames show
        // in those ImageViews.
        meter1Animation.start();
        meter2Animation.start();
        meter3Animation.start();
    }
    
    private void stopAnimations() {
        // Stops the frame animations, then swaps in fixed drawables so the bars stay still until
        // startAnimations puts the animations back.
        meter1Animation.stop();
        meter2Animation.stop();
        meter3Animation.stop();
        
        
        leftBar.setImageResource(R.drawable.indicator_playing_peak_meter_6);
        middleBar.setImageResource(R.drawable.indicator_playing_peak_meter_9);
        rightBar.setImageResource(R.drawable.indicator_playing_peak_meter_12);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        
        // have to restart animations after detaching
        if (state == 1) {
            startAnimations();
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        // Detaching always stops the animations, and onAttachedToWindow restarts them if the state
        // is still 1.
        stopAnimations();
        super.onDetachedFromWindow();
    }
    
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // VISIBLE restarts the animations only while playing. INVISIBLE and GONE always stop them.
        if (visibility == VISIBLE) {
            if (state == 1) {
                startAnimations();
            }
        } else  {
            stopAnimations();
        }
    }
}
