/*
 * Holds the one LibraryScreen, created when getInstance() first loads this class.
 */
package com.bribeza.music.controller;

final class LibraryScreenHolder {
    static final LibraryScreen INSTANCE = new LibraryScreen((byte) 0);
}
