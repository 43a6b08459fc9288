/*
 * Loading spinner: an ImageView that shows a drawable from the current theme, centered inside its
 * bounds, and spins while visible. setVisibility drives the rotation, so making the view visible
 * starts it and hiding the view stops it.
 */
package com.bribeza.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.tool.android.AppContext;
import com.tool.theme.ThemeManager;

public class CircleLoadingView extends ImageView {

    public CircleLoadingView(Context context) {
        this(context, null);
    }

    public CircleLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setScaleType(ScaleType.CENTER_INSIDE);
        AppContext.checkInitialized();
        ThemeManager themeManager = ThemeManager.getInstance();
        setImageDrawable(themeManager.getCurrentTheme()
                .getDrawable(691647609, -1, -1));
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // GONE and INVISIBLE both clear the animation, so nothing keeps spinning out of view.
        if (visibility == GONE || visibility == INVISIBLE) {
            clearAnimation();
        } else {
            // One full turn about the view's center every 500 ms, linear and repeating forever,
            // i.e. 720 degrees per second.
            RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setDuration(500);
            // Each visible call builds a fresh animation that replaces any running one.
            setAnimation(rotateAnimation);
            startAnimation(rotateAnimation);
        }
    }
}
