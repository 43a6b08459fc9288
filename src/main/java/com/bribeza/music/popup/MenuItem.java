/*
 * Holds one popup menu entry: the title and id from PopupMenu.add, an optional icon that
 * MenuAdapter shows or hides, and a redDot flag for the row marker.
 */
package com.bribeza.music.popup;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tool.ui.drawable.MaskedBitmapDrawable;
import com.tool.ui.vector.PathVectorDrawable;

public final class MenuItem {
    String title;
    Drawable icon;
    public int itemId;
    public boolean redDot;

    public final MenuItem setIcon(Drawable drawable) {
        // Bitmaps are wrapped in MaskedBitmapDrawable with a fixed color value, PathVectorDrawable
        // icons get resetTint, and null or other drawables are stored as given; the item is
        // returned for chaining.
        if (drawable != null && (drawable instanceof BitmapDrawable)) {
            drawable = new MaskedBitmapDrawable((BitmapDrawable) drawable, -13421773);
        } else if (drawable != null && (drawable instanceof PathVectorDrawable)) {
            ((PathVectorDrawable) drawable).resetTint();
        }
        this.icon = drawable;
        return this;
    }
}
