/*
 * Keeps a grid cell's thumbnail, selection icon and shadow views for reuse.
 */
package com.renvania.file;

import android.view.View;
import android.widget.ImageView;

final class ImageItemHolder {
    ImageView thumbnail;
    ImageView selectIcon;
    View shadow;
}
