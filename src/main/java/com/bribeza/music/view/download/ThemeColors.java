/*
 * Holds the two row text colors that a DownloadedListAdapter applies, together with the fragment
 * that owns them.
 */
package com.bribeza.music.view.download;

final class ThemeColors {
    final DownloadedFragment owner;
    int primaryColor;
    int secondaryColor;

    ThemeColors(DownloadedFragment owner) {
        this.owner = owner;
    }
}
