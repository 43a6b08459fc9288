/*
 * Wraps a single SearchSongResultData under field id 1. serializeTo writes it only when it is set,
 * and parseFrom replaces it with what getStruct returns.
 */
package com.bribeza.music.model.chart.item;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.Struct;
import com.bribeza.base.data.struct.bean.StructBean;

public final class SearchSongResult extends StructBean {

    /**
     * Null until parseFrom assigns it, so getData can return null, and serializeTo then writes no
     * field 1.
     */
    private SearchSongResultData data;

    public final SearchSongResultData getData() {
        return this.data;
    }

    @Override
    protected final Struct createStruct() {
        Struct struct = new Struct("SearchSongResult", 50);
        struct.addStructField(1, "data", 2, new SearchSongResultData());
        return struct;
    }

    @Override
    protected final boolean serializeTo(Struct struct) {
        if (this.data != null) {
            // Written with the non-indexed putStruct, unlike the list fields of the other result
            // classes.
            struct.putStruct(1, "data", this.data);
        }
        return true;
    }

    @Override
    protected final boolean parseFrom(Struct struct) {
        if (struct != null) {
            this.data = (SearchSongResultData) struct.getStruct(1, new SearchSongResultData());
        }
        return true;
    }

    @Override
    protected final StructRecord createInstance(int i) {
        return new SearchSongResult();
    }
}
