/*
 * Holds the one BootScreen, created when getInstance() first loads this class.
 */
package com.bribeza.music.controller;

final class BootScreenHolder {
    static final BootScreen INSTANCE = new BootScreen((byte) 0);
}
