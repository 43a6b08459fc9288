/*
 * Holds the one DefaultPlayerScreen, created when getInstance() first loads this class.
 */
package com.bribeza.music.controller;

final class DefaultPlayerScreenHolder {
    static final DefaultPlayerScreen INSTANCE = new DefaultPlayerScreen((byte) 0);
}
