/*
 * Keeps one shared ThemeController in INSTANCE, which the class initializer creates exactly once.
 */
package com.bribeza.music.controller;

final class ThemeControllerHolder {
    static final ThemeController INSTANCE;

    static {
        // The JVM runs this once, on first access to INSTANCE.
        INSTANCE = new ThemeController((byte) 0);
    }
}
