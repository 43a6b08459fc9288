/*
 * Holds one global mutable on/off flag, false by default; reset leaves it unchanged.
 */
package com.renvania.c;

public final class AppFlags {

    public static boolean enabled = false;

    public static void reset() {
    }

}
