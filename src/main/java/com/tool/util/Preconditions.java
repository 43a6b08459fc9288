/*
 * Holds one argument guard that callers use to fail fast with an IllegalArgumentException carrying
 * their own message.
 */
package com.tool.util;

/**
 * Argument checks shared by the tool classes.
 */
public final class Preconditions {

    /**
     * Throws IllegalArgumentException with the given message when the condition is false.
     */
    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
