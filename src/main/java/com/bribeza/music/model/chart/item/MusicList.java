/*
 * Holds one titled song chart. In the Struct, the title is at tag 1, the update time at tag 2, and
 * each song is a repeated nested record at tag 3. It is the only chart list with a typed element
 * list and a setter that replaces the list. Parsed entries are NormalizedMusic objects, so their
 * names are unescaped and normalized. merge swaps in another load's songs and time while this
 * chart keeps its title.
 */
package com.bribeza.music.model.chart.item;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.Struct;
import java.util.ArrayList;
import java.util.Iterator;

public final class MusicList extends com.bribeza.base.data.struct.bean.StructBean {
    private ArrayList<NormalizedMusic> musics;
    private String title;
    private long updateTime;

    public MusicList() {
        this.musics = new ArrayList();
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
     * Stores the given list by reference without copying it. A null list makes serializeTo write
     * no entries, but merge and parseFrom call clear on the list, so they need it to be non-null.
     */
    public final void setMusics(ArrayList musics) {
        this.musics = musics;
    }

    public final ArrayList<NormalizedMusic> getMusics() {
        return this.musics;
    }

    /**
     * Takes the entries and update time of a newer load of the same chart in place of its own.
     */
    public final boolean merge(MusicList other) {
        // Elements of other are shared by reference. other must not be null.
        this.musics.clear();
        this.musics.addAll(other.musics);
        this.updateTime = other.updateTime;
        return true;
    }

    @Override
    protected final Struct createStruct() {
        Struct struct = new Struct("MusicList", 50);
        struct.addField(1, "title", 2, 12);
        struct.addField(2, "updateTime", 2, 9);
        struct.addStructField(3, "data", 3, new NormalizedMusic());
        return struct;
    }

    @Override
    protected final boolean serializeTo(Struct struct) {
        struct.putString(1, "title", this.title);
        struct.putLong(2, "updateTime", this.updateTime);
        // A null list writes no entries. Each element must be a StructRecord.
        if (this.musics != null) {
            Iterator it = this.musics.iterator();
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
            // Clearing first means a reparse replaces the songs rather than appending to them. Two
            // records at tag 3 give exactly two entries.
            this.musics.clear();
            int count = struct.getCount(3);
            for (int i = 0; i < count; i++) {
                this.musics.add((NormalizedMusic) struct.getStruct(3, i, new NormalizedMusic()));
            }
        }
        return true;
    }

    @Override
    protected final StructRecord createInstance(int i) {
        return new MusicList();
    }
}
