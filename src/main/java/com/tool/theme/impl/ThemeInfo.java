/*
 * Immutable value: both fields are final and are set only in the constructor.
 */
package com.tool.theme.impl;

/**
 * What a ResourceTheme loads: type 1 themes read their wallpapers from files in the data dir,
 * type 2 themes read everything from assets; name is the theme's folder.
 */
final class ThemeInfo {
    final int type;
    final String name;

    ThemeInfo(int type, String name) {
        this.type = type;
        this.name = name;
    }
}
