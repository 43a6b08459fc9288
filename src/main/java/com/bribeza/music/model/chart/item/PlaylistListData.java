/*
 * Keeps a list of PlaylistList records and copies it into and out of a Struct under field id 1.
 * serializeTo appends each element to that field, and parseFrom rebuilds the list from the field's
 * count and indexed entries.
 */
package com.bribeza.music.model.chart.item;

import java.util.ArrayList;
import java.util.Iterator;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.Struct;
import com.bribeza.base.data.struct.bean.StructBean;

public final class PlaylistListData extends StructBean {

    /**
     * Created once and cleared in place by parseFrom, so a reference taken from getItems stays
     * valid across parses.
     */
    private ArrayList playlists = new ArrayList();

    /**
     * Returns the live list, so any change the caller makes is what the next serializeTo emits.
     */
    public final ArrayList getItems() {
        return this.playlists;
    }

    @Override
    protected final Struct createStruct() {
        Struct struct = new Struct("PlaylistListData", 50);
        struct.addStructField(1, "playlists", 3, new PlaylistList());
        return struct;
    }

    @Override
    protected final boolean serializeTo(Struct struct) {
        if (this.playlists != null) {
            Iterator it = this.playlists.iterator();
            while (it.hasNext()) {
                // Each element is cast as it is written, so any other object added through
                // getItems makes this throw ClassCastException.
                struct.addStruct(1, (PlaylistList) it.next());
            }
        }
        return true;
    }

    @Override
    protected final boolean parseFrom(Struct struct) {
        if (struct != null) {
            // Clearing first makes a parse replace the contents rather than append to them; a null
            // struct leaves them untouched.
            this.playlists.clear();
            int size = struct.getCount(1);
            for (int i = 0; i < size; i++) {
                this.playlists.add((PlaylistList) struct.getStruct(1, i, new PlaylistList()));
            }
        }
        return true;
    }

    @Override
    protected final StructRecord createInstance(int i) {
        // The index is not read; each call yields a new empty record.
        return new PlaylistListData();
    }
}
