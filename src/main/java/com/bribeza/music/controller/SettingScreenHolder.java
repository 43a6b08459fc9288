/*
 * Holds the one SettingScreen, created when getInstance() first loads this class.
 */
package com.bribeza.music.controller;

final class SettingScreenHolder {
    static final SettingScreen INSTANCE = new SettingScreen((byte) 0);
}
