/*
 * Holds the single LocalSongController, created when this class first loads.
 */
package com.bribeza.music.controller;

final class LocalSongControllerHolder {
    static final LocalSongController INSTANCE = new LocalSongController();

    private LocalSongControllerHolder() {
    }
}
