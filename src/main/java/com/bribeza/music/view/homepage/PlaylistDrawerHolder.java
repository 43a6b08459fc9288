/*
 * Caches a playlist drawer's play, rename and delete buttons and its right-hand button pair; it is
 * kept as the drawer's tag.
 */
package com.bribeza.music.view.homepage;

import android.view.View;

final class PlaylistDrawerHolder {
   View deleteButton;
   View playButton;
   View renameButton;
   View rightButtons;

   private PlaylistDrawerHolder() {
   }

   PlaylistDrawerHolder(byte ignored) {
      this();
   }
}
