/*
 * Caches the three child views of one MenuAdapter row in its tag.
 */
package com.bribeza.music.popup;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    ImageView icon;
    TextView title;
    ImageView redDot;
}
