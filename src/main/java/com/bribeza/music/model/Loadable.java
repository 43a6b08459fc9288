/*
 * A single callback, load(), with no arguments, result or checked exceptions.
 */
package com.bribeza.music.model;

/**
 * Told by LocalModel and PlaylistStore that the data it listens to has been (re)loaded.
 */
public interface Loadable {
    void load();
}
