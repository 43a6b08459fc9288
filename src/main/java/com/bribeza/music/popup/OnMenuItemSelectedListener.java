/*
 * Callback that PopupMenu calls with the tapped item before dismissing.
 */
package com.bribeza.music.popup;

public interface OnMenuItemSelectedListener {
    void onMenuItemSelected(MenuItem menuItem);
}
