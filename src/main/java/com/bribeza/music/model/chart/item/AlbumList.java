/*
 * Holds one titled album chart: a title, an update time and an ordered list of albums. In the
 * Struct, the title is at tag 1, the time at tag 2, and each album is a repeated nested record at
 * tag 3. Entries read by parseFrom are NormalizedAlbum instances, so their names pass through that
 * class's normalization. merge lets a freshly loaded chart replace the entries of an existing one
 * while the existing title is kept.
 */
package com.bribeza.music.model.chart.item;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.Struct;
import java.util.ArrayList;
import java.util.Iterator;

public final class AlbumList extends com.bribeza.base.data.struct.bean.StructBean {
    /**
     * This is a raw list. serializeTo casts each element to StructRecord, and parseFrom fills it
     * with NormalizedAlbum objects.
     */
    private ArrayList albums;
    private String title;
    private long updateTime;

    public AlbumList() {
        this.albums = new ArrayList();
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
     * Returns the live list, not a copy, so changes made by the caller alter what serializeTo
     * writes.
     */
    public final ArrayList getAlbums() {
        return this.albums;
    }

    /**
     * Takes the entries and update time of a newer load of the same chart in place of its own.
     */
    public final boolean merge(AlbumList other) {
        // The element objects of other are shared rather than copied, and this chart keeps its own
        // title. other must not be null.
        this.albums.clear();
        this.albums.addAll(other.albums);
        this.updateTime = other.updateTime;
        return true;
    }

    @Override
    protected final Struct createStruct() {
        Struct struct = new Struct("AlbumList", 50);
        struct.addField(1, "title", 2, 12);
        struct.addField(2, "updateTime", 2, 9);
        struct.addStructField(3, "data", 3, new NormalizedAlbum());
        return struct;
    }

    @Override
    protected final boolean serializeTo(Struct struct) {
        struct.putString(1, "title", this.title);
        struct.putLong(2, "updateTime", this.updateTime);
        // A null list writes no entries. Every element must be a StructRecord or the cast throws
        // ClassCastException.
        if (this.albums != null) {
            Iterator it = this.albums.iterator();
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
            // Clearing first makes a second parse replace the entries instead of appending to
            // them. For example, a struct holding three records at tag 3 gives a count of 3 and a
            // list of exactly three albums.
            this.albums.clear();
            int count = struct.getCount(3);
            for (int i = 0; i < count; i++) {
                this.albums.add((NormalizedAlbum) struct.getStruct(3, i, new NormalizedAlbum()));
            }
        }
        return true;
    }

    @Override
    protected final StructRecord createInstance(int i) {
        return new AlbumList();
    }
}
