/*
 * Caches one row's views, stored as the row's tag, so recycled rows skip findViewById.
 */
package com.renvania.file;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder
{
    ImageView icon;
    TextView folderNameView;
    TextView fileNameView;
    TextView fileSizeView;
    ImageView checkIcon;
}
