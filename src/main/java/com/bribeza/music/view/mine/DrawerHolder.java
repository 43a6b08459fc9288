/*
 * Holds the four action buttons of a song row's drawer so bindDrawer finds them once.
 */
package com.bribeza.music.view.mine;

import android.view.View;

final class DrawerHolder {
    View favButton;
    View ringtoneButton;
    View deleteButton;
    View renameButton;
}
