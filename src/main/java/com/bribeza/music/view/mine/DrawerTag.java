/*
 * Holds one drawer's three action buttons, cached as its view tag.
 */
package com.bribeza.music.view.mine;

import android.view.View;

final class DrawerTag {

    View removeFavButton;
    View ringtoneButton;
    View renameButton;

    DrawerTag() {
    }
}
