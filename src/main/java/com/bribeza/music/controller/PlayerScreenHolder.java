/*
 * Holds the one PlayerScreen, created when getInstance() first loads this class.
 */
package com.bribeza.music.controller;

final class PlayerScreenHolder {
    static final PlayerScreen INSTANCE = new PlayerScreen((byte) 0);
}
