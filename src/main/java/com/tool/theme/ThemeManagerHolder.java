package com.tool.theme;

final class ThemeManagerHolder {
    /**
     * Created once, on first access.
     */
    static final ThemeManager2 INSTANCE = new ThemeManager2((byte) 0);
}
