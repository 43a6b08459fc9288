/*
 * Combines a song list under id 1 with an exact artist under id 2 and an exact album under id 3.
 * serializeTo writes every song, then each of the two single records only if it is non-null.
 * parseFrom refills the song list in place and reassigns both single records from the struct.
 */
package com.bribeza.music.model.chart.item;

import java.util.ArrayList;
import java.util.Iterator;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.Struct;
import com.bribeza.base.data.struct.bean.StructBean;

public final class SearchSongResultData extends StructBean {

    /**
     * Lives as long as the object; parseFrom clears and refills it instead of replacing it.
     */
    private ArrayList music = new ArrayList();
    /**
     * Null until a parse assigns it; getExactArtist can therefore return null, and serializeTo
     * skips the field.
     */
    private NormalizedArtist exactArtist;
    private NormalizedAlbum exactAlbum;

    /**
     * Returns the live list, so caller edits show up in the next serializeTo.
     */
    public final ArrayList getSongs() {
        return this.music;
    }

    public final NormalizedArtist getExactArtist() {
        return this.exactArtist;
    }

    public final NormalizedAlbum getExactAlbum() {
        return this.exactAlbum;
    }

    @Override
    protected final Struct createStruct() {
        Struct struct = new Struct("SearchSongResultData", 50);
        struct.addStructField(1, "music", 3, new NormalizedMusic());
        struct.addStructField(2, "exactArtist", 1, new NormalizedArtist());
        struct.addStructField(3, "exactAlbum", 1, new NormalizedAlbum());
        return struct;
    }

    @Override
    protected final boolean serializeTo(Struct struct) {
        if (this.music != null) {
            Iterator it = this.music.iterator();
            while (it.hasNext()) {
                // Elements are cast to NormalizedMusic, so anything else added through getSongs
                // throws ClassCastException.
                struct.addStruct(1, (NormalizedMusic) it.next());
            }
        }
        if (this.exactArtist != null) {
            struct.putStruct(2, "exactArtist", this.exactArtist);
        }
        if (this.exactAlbum != null) {
            struct.putStruct(3, "exactAlbum", this.exactAlbum);
        }
        return true;
    }

    @Override
    protected final boolean parseFrom(Struct struct) {
        if (struct != null) {
            this.music.clear();
            int size = struct.getCount(1);
            for (int i = 0; i < size; i++) {
                this.music.add((NormalizedMusic) struct.getStruct(1, i, new NormalizedMusic()));
            }
            // Reassigned on every non-null parse, so any previous value is replaced by whatever
            // getStruct gives for id 2, and the same holds for the album below.
            this.exactArtist = (NormalizedArtist) struct.getStruct(2, new NormalizedArtist());
            this.exactAlbum = (NormalizedAlbum) struct.getStruct(3, new NormalizedAlbum());
        }
        return true;
    }

    @Override
    protected final StructRecord createInstance(int i) {
        // The index is not read; each call yields a new empty record.
        return new SearchSongResultData();
    }
}
