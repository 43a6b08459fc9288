/*
 * Caches a playlist row's cover and title views; it is stored as the row's tag.
 */
package com.bribeza.music.view.homepage;

import android.widget.ImageView;
import android.widget.TextView;

public final class HomepagePlaylistItemHolder {
   public ImageView cover;
   public TextView title;
}
