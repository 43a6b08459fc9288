/*
 * Empty class whose package-private constructor limits creation to this package.
 */
package com.bribeza.music.model;

public final class SingletonKey {
    SingletonKey() {
    }
}
