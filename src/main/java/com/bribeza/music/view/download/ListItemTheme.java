/*
 * Holds the normal and highlight colors the downloading adapter applies to each row.
 */
package com.bribeza.music.view.download;

final class ListItemTheme {
    int normalColor;
    int highlightColor;
}
