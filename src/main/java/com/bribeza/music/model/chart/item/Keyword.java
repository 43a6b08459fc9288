/*
 * Holds one search keyword with its id, mapped to Struct tags 1 and 2. serializeTo and parseFrom
 * use the same tags that createStruct registers.
 */
package com.bribeza.music.model.chart.item;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.Struct;

public final class Keyword extends com.bribeza.base.data.struct.bean.StructBean {
    /**
     * id has no getter and only round-trips through the Struct.
     */
    private String id;
    private String keyword;

    public final String getKeyword() {
        return this.keyword;
    }

    @Override
    protected final Struct createStruct() {
        Struct struct = new Struct("Keyword", 50);
        struct.addField(1, "_id", 2, 12);
        struct.addField(2, "keyword", 2, 12);
        return struct;
    }

    @Override
    protected final boolean serializeTo(Struct struct) {
        struct.putString(1, "_id", this.id);
        struct.putString(2, "keyword", this.keyword);
        return true;
    }

    @Override
    protected final boolean parseFrom(Struct struct) {
        // With a null struct, both fields stay unchanged and the call still succeeds.
        if (struct != null) {
            this.id = struct.getString(1);
            this.keyword = struct.getString(2);
        }
        return true;
    }

    @Override
    protected final StructRecord createInstance(int i) {
        return new Keyword();
    }
}
