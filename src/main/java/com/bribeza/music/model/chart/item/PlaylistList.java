/*
 * Holds one titled playlist chart. In the Struct, the title is at tag 1, the update time at tag 2,
 * and each playlist is a repeated nested record at tag 3. Parsed entries are NormalizedPlaylist
 * objects, so their names pass through normalization. merge lets a newer load replace the entries
 * and update time while this chart keeps its title.
 */
package com.bribeza.music.model.chart.item;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.Struct;
import java.util.ArrayList;
import java.util.Iterator;

public final class PlaylistList extends com.bribeza.base.data.struct.bean.StructBean {
    private ArrayList playlists;
    private String title;
    private long updateTime;

    public PlaylistList() {
        this.playlists = new ArrayList();
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public final long getUpdateTime() {
        return this.updateTime;
    }

    /**
     * Returns the live list, so changes made by the caller show in the next serializeTo.
     */
    public final ArrayList getPlaylists() {
        return this.playlists;
    }

    /**
     * Takes the entries and update time of a newer load of the same chart in place of its own.
     */
    public final boolean merge(PlaylistList other) {
        // Entries of other are shared, not copied. other must not be null.
        this.playlists.clear();
        this.playlists.addAll(other.playlists);
        this.updateTime = other.updateTime;
        return true;
    }

    @Override
    protected final Struct createStruct() {
        Struct struct = new Struct("PlaylistList", 50);
        struct.addField(1, "title", 2, 12);
        struct.addField(2, "updateTime", 2, 9);
        struct.addStructField(3, "data", 3, new NormalizedPlaylist());
        return struct;
    }

    @Override
    protected final boolean serializeTo(Struct struct) {
        struct.putString(1, "title", this.title);
        struct.putLong(2, "updateTime", this.updateTime);
        // A null list writes no entries. Each element must be a StructRecord.
        if (this.playlists != null) {
            Iterator it = this.playlists.iterator();
            while (it.hasNext()) {
                struct.addStruct(3, (StructRecord) it.next());
            }
        }
        return true;
    }

    @Override
    protected final boolean parseFrom(Struct struct) {
        if (struct != null) {
            this.title = struct.getString(1);
            this.updateTime = struct.getLong(2);
            // The list is cleared first so that a reparse replaces the entries. A count of 0
            // leaves the list empty, and a null struct skips all of this.
            this.playlists.clear();
            int count = struct.getCount(3);
            for (int i = 0; i < count; i++) {
                // A fresh NormalizedPlaylist is passed for each index, and the result is cast back
                // to that type.
                this.playlists.add((NormalizedPlaylist) struct.getStruct(3, i, new NormalizedPlaylist()));
            }
        }
        return true;
    }

    @Override
    protected final StructRecord createInstance(int i) {
        return new PlaylistList();
    }
}
