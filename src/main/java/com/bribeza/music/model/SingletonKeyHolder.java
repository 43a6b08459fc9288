/*
 * Hands out a single SingletonKey created when the class initializes.
 */
package com.bribeza.music.model;

public final class SingletonKeyHolder {
    private static final SingletonKey key = new SingletonKey();

    public static SingletonKey getKey() {
        return key;
    }
}
