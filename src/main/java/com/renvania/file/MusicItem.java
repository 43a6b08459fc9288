/*
 * Holds one scanned song's details and whether the user has checked it.
 */
package com.renvania.file;

final class MusicItem {
    String title;
    String artist;
    long size;
    String path;
    boolean checked;
    final MusicFragment owner;

    MusicItem(MusicFragment owner) {
        this.owner = owner;
    }
}
