/*
 * Keeps a song row's cover, text and check views for reuse.
 */
package com.renvania.file;

import android.widget.ImageView;
import android.widget.TextView;

final class MusicItemHolder {
    ImageView cover;
    TextView title;
    TextView singer;
    TextView size;
    ImageView checkBox;
}
