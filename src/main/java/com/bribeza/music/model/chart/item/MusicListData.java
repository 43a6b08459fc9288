/*
 * Wraps a list of song charts, each a MusicList, stored as a repeated nested record at tag 1 named
 * songs. serializeTo writes the charts in list order, and parseFrom rebuilds them as new MusicList
 * objects.
 */
package com.bribeza.music.model.chart.item;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.Struct;
import java.util.ArrayList;
import java.util.Iterator;

public final class MusicListData extends com.bribeza.base.data.struct.bean.StructBean {
    private ArrayList musicLists;

    public MusicListData() {
        this.musicLists = new ArrayList();
    }

    /**
     * Returns the live list rather than a copy.
     */
    public final ArrayList getItems() {
        return this.musicLists;
    }

    @Override
    protected final Struct createStruct() {
        Struct struct = new Struct("MusicListData", 50);
        struct.addStructField(1, "songs", 3, new MusicList());
        return struct;
    }

    @Override
    protected final boolean serializeTo(Struct struct) {
        // A null list writes nothing. Each element must be a StructRecord.
        if (this.musicLists != null) {
            Iterator it = this.musicLists.iterator();
            while (it.hasNext()) {
                struct.addStruct(1, (StructRecord) it.next());
            }
        }
        return true;
    }

    @Override
    protected final boolean parseFrom(Struct struct) {
        if (struct != null) {
            // Old charts are removed before reading, so the list reflects only this struct. A null
            // struct leaves the list as it was.
            this.musicLists.clear();
            int count = struct.getCount(1);
            for (int i = 0; i < count; i++) {
                this.musicLists.add((MusicList) struct.getStruct(1, i, new MusicList()));
            }
        }
        return true;
    }

    @Override
    protected final StructRecord createInstance(int i) {
        return new MusicListData();
    }
}
