package com.bribeza.music.controller;

final class ThemeHolder {
    static final ThemeManager INSTANCE;

    static {
        // The JVM runs this once, on first access to INSTANCE.
        INSTANCE = new ThemeManager((byte) 0);
    }
}
