/*
 * Makes a RoundImageView clickable and focusable from construction, so it takes presses and focus
 * like a button.
 */
package com.renvania.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A round image that takes clicks, laid out by ShareViewgroup.
 */
public class RoundImageButton extends RoundImageView {

    public RoundImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
    }
}
