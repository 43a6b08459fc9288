/*
 * Wraps a list of keyword charts, each a KeywordList, stored as a repeated nested record at tag 1
 * under the name keywordlist. serializeTo writes the charts in list order, and parseFrom rebuilds
 * them as new KeywordList objects.
 */
package com.bribeza.music.model.chart.item;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.Struct;
import java.util.ArrayList;
import java.util.Iterator;

public final class KeywordListData extends com.bribeza.base.data.struct.bean.StructBean {
    private ArrayList keywordLists;

    public KeywordListData() {
        this.keywordLists = new ArrayList();
    }

    /**
     * Returns the live list, not a copy.
     */
    public final ArrayList getItems() {
        return this.keywordLists;
    }

    @Override
    protected final Struct createStruct() {
        Struct struct = new Struct("KeywordListData", 50);
        struct.addStructField(1, "keywordlist", 3, new KeywordList());
        return struct;
    }

    @Override
    protected final boolean serializeTo(Struct struct) {
        // A null list writes nothing. Each element must be a StructRecord.
        if (this.keywordLists != null) {
            Iterator it = this.keywordLists.iterator();
            while (it.hasNext()) {
                struct.addStruct(1, (StructRecord) it.next());
            }
        }
        return true;
    }

    @Override
    protected final boolean parseFrom(Struct struct) {
        if (struct != null) {
            // Old charts are dropped before reading, so the list mirrors the struct. A null struct
            // leaves them in place, and the method still returns true.
            this.keywordLists.clear();
            int count = struct.getCount(1);
            for (int i = 0; i < count; i++) {
                this.keywordLists.add((KeywordList) struct.getStruct(1, i, new KeywordList()));
            }
        }
        return true;
    }

    @Override
    protected final StructRecord createInstance(int i) {
        return new KeywordListData();
    }
}
