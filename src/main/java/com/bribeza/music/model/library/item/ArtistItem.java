/*
 * Mutable record for one artist, with id, name and song count all held as public strings.
 */
package com.bribeza.music.model.library.item;

public final class ArtistItem {
    public String artistId;
    public String artistName;
    public String numOfSongs;

    @Override
    public final String toString() {
        // A null name or count prints as "null" through the explicit checks, and a null id gives
        // the same text through StringBuilder.append.
        return new StringBuilder().append("Artist[").append(new StringBuilder("id=").append(this.artistId).toString()).append(new StringBuilder(", name=").append(this.artistName != null ? this.artistName : "null").toString()).append(new StringBuilder(", numOfSongs=").append(this.numOfSongs != null ? this.numOfSongs : "null").toString()).append("]").toString();
    }
}
