/*
 * Holds a list of NormalizedArtist records and copies it into and out of a Struct under field id
 * 1. serializeTo appends each element, and parseFrom refills the list from the field's count and
 * indexed entries.
 */
package com.bribeza.music.model.chart.item;

import java.util.ArrayList;
import java.util.Iterator;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.Struct;
import com.bribeza.base.data.struct.bean.StructBean;

public final class SearchArtistResult extends StructBean {

    /**
     * Created once and cleared in place on parse, so the list returned by getData stays the live
     * one.
     */
    private ArrayList data = new ArrayList();

    /**
     * Returns the live list, so any change the caller makes is what the next serializeTo emits.
     */
    public final ArrayList getData() {
        return this.data;
    }

    @Override
    protected final Struct createStruct() {
        Struct struct = new Struct("SearchArtistResult", 50);
        struct.addStructField(1, "data", 3, new NormalizedArtist());
        return struct;
    }

    @Override
    protected final boolean serializeTo(Struct struct) {
        if (this.data != null) {
            Iterator it = this.data.iterator();
            while (it.hasNext()) {
                // The cast means any non-NormalizedArtist element added by a caller throws
                // ClassCastException here.
                struct.addStruct(1, (NormalizedArtist) it.next());
            }
        }
        return true;
    }

    @Override
    protected final boolean parseFrom(Struct struct) {
        if (struct != null) {
            // A parse replaces the contents rather than appending; a null struct leaves them as
            // they were.
            this.data.clear();
            int size = struct.getCount(1);
            for (int i = 0; i < size; i++) {
                this.data.add((NormalizedArtist) struct.getStruct(1, i, new NormalizedArtist()));
            }
        }
        return true;
    }

    @Override
    protected final StructRecord createInstance(int i) {
        // The index is ignored; the result is a new empty record.
        return new SearchArtistResult();
    }
}
