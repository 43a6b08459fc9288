/*
 * Lists the display modes of the lyric page, which PlayerRightFragment stores and compares against
 * to skip redrawing the same panel.
 */
package com.bribeza.music.view.player;

enum LyricState {
    INIT, REPORT, NORMAL, AIRPLANE, OPENNET, OFFLINE
}
