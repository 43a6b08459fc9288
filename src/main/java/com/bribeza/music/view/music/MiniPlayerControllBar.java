/*
 * Themes a small player bar: its play and next buttons get a two-colour gradient from the theme,
 * or plain white under the white theme, and the bar's background colour also comes from the theme.
 * The attach and detach overrides only call the superclass.
 */
package com.bribeza.music.view.music;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tool.theme.Theme;
import com.tool.theme.ThemeName;
import com.bribeza.framework.widget.GradientImageView;
import com.bribeza.music.gp.R;

public final class MiniPlayerControllBar extends LinearLayout {
    private static final String TAG = MiniPlayerControllBar.class
        .getSimpleName();

    public MiniPlayerControllBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public final void applyTheme(Theme theme) {
        // Both gradient colours are read before the theme name is checked, including under the
        // white theme where plain white is used.
        int from = theme.getColor(-1706256547);
        int to = theme.getColor(643616814);

        // The inflated layout must hold both buttons under these ids; a missing one would fail on
        // the color calls below.
        GradientImageView playButton = (GradientImageView) findViewById(R.id.mini_play_button);
        GradientImageView nextButton = (GradientImageView) findViewById(R.id.mini_next_button);

        // Compares the theme's name with the string form of the white constant.
        if (theme.getName().equals(ThemeName.white.toString())) {
            playButton.setColor(Color.WHITE);
            nextButton.setColor(Color.WHITE);
        }
        else {
            playButton.setColors(from, to);
            nextButton.setColors(from, to);
        }

        // The background colour comes from the theme whatever its name.
        setBackgroundColor(theme.getColor(1046634904));
    }
}
