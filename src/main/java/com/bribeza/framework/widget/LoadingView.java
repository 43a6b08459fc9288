/*
 * Builds a vertical loading indicator: a themed spinner image that turns continuously above a
 * themed loading text. The two- and three-argument constructors create both children from the
 * current theme and start the rotation. setVisibility stops the animation when the view is hidden
 * and restarts it when it is shown. The one-argument constructor only calls LinearLayout's
 * constructor, so a view created that way has no children and spinner stays null.
 */
package com.bribeza.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tool.android.AppContext;
import com.tool.theme.ThemeManager;
import com.tool.theme.Theme;
import com.bribeza.base.util.ScreenUtil;
import com.bribeza.music.gp.R;

public class LoadingView extends LinearLayout {
    /**
     * Null when the one-argument constructor was used, which is why setVisibility checks it.
     */
    private ImageView spinner;

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is accepted but not passed on to LinearLayout.
        super(context, attrs);

        AppContext.checkInitialized();
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        
        setOrientation(LinearLayout.VERTICAL);
        spinner = new ImageView(context);
        spinner.setImageDrawable(theme.getDrawable(691647609, -1, -1));
        
        // The spinner is square, with circle_loading_width as both width and height.
        int spinner_width = ScreenUtil.getDimen(R.dimen.circle_loading_width);
        LayoutParams layoutParams = new LayoutParams(spinner_width, spinner_width);
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.loading_margin_top);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(spinner, layoutParams);

        TextView loadingText = new TextView(context);
        loadingText.setTextSize(13);
        loadingText.setTextColor(theme.getColor(-1288058556));
        loadingText.setText(R.string.loading);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.laoding_view_text_margintop);
        layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.laoding_view_text_margintop);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(loadingText, layoutParams);

        startRotation();
    }    
    
    private void startRotation() {
        // One full turn around the image's center (0.5 of its own width and height) every 500ms.
        // The linear interpolator keeps the speed constant across repeats, and the repeat count
        // makes it loop forever.
        RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(RotateAnimation.INFINITE);
        rotation.setDuration(500);

        spinner.setAnimation(rotation);
        spinner.startAnimation(rotation);
    }
    
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (spinner != null) {
            // INVISIBLE and GONE both stop the spinner. Any other value starts a new rotation
            // object from angle 0.
            if (visibility == GONE || visibility == INVISIBLE) {
                spinner.clearAnimation();
            } else {
                startRotation();
            }
        }
    }
}
