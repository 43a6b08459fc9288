/*
 * Lazy holder: the JVM initialises INSTANCE once, when this class is first used, with no explicit
 * locking.
 */
package com.tool.theme;

final class ThemeManagerHolder {
    /**
     * Created once, on first access.
     */
    static final ThemeManager INSTANCE = new ThemeManager((byte) 0);
}
