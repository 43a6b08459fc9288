package com.bribeza.base.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class ViewColors {
    /**
     * Sets the text colour of the view, or of every TextView inside it when it is a group.
     */
    public static void applyColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyColor(group.getChildAt(i), color);
            }
        }
    }
}
