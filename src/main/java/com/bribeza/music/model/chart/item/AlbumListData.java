/*
 * Wraps a list of album charts, each an AlbumList, stored as one repeated nested record at tag 1
 * of its Struct. It has no scalar fields of its own. serializeTo writes the charts in list order,
 * and parseFrom rebuilds them as fresh AlbumList objects.
 */
package com.bribeza.music.model.chart.item;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.Struct;
import java.util.ArrayList;
import java.util.Iterator;

public final class AlbumListData extends com.bribeza.base.data.struct.bean.StructBean {
    private ArrayList albumLists;

    public AlbumListData() {
        this.albumLists = new ArrayList();
    }

    /**
     * Returns the live list, so callers add or remove charts directly through it.
     */
    public final ArrayList getItems() {
        return this.albumLists;
    }

    @Override
    protected final Struct createStruct() {
        Struct struct = new Struct("AlbumListData", 50);
        struct.addStructField(1, "albums", 3, new AlbumList());
        return struct;
    }

    @Override
    protected final boolean serializeTo(Struct struct) {
        // A null list writes nothing. Each element must be a StructRecord, normally an AlbumList.
        if (this.albumLists != null) {
            Iterator it = this.albumLists.iterator();
            while (it.hasNext()) {
                struct.addStruct(1, (StructRecord) it.next());
            }
        }
        return true;
    }

    @Override
    protected final boolean parseFrom(Struct struct) {
        if (struct != null) {
            // Existing charts are dropped before reading, so the result holds only the charts
            // present in struct. A null struct leaves them untouched.
            this.albumLists.clear();
            int count = struct.getCount(1);
            for (int i = 0; i < count; i++) {
                this.albumLists.add((AlbumList) struct.getStruct(1, i, new AlbumList()));
            }
        }
        return true;
    }

    @Override
    protected final StructRecord createInstance(int i) {
        return new AlbumListData();
    }
}
