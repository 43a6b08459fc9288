package com.bribeza.music.view;

/**
 * To add StatusBar Placeholder
 */
public interface StatusBarHolder {
}
