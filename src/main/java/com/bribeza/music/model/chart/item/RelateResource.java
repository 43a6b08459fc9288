/*
 * Copies seven values to and from a Struct, matching Java fields to struct slots by numeric id.
 * serializeTo writes each value with both its id and its struct name, while parseFrom reads back
 * by id alone.
 */
package com.bribeza.music.model.chart.item;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.Struct;
import com.bribeza.base.data.struct.bean.StructBean;

/**
 * Flat record of seven fields. The ids 1 to 7 must stay the same in createStruct, serializeTo and
 * parseFrom.
 */
public final class RelateResource extends StructBean {

    private String downloadUrl;
    private int genuine;
    private String tags;
    private String updateTime;
    private String downloadCount;
    private String referer;
    private String sourceId;

    @Override
    protected final Struct createStruct() {
        Struct struct = new Struct("RelateResource", 50);
        struct.addField(1, "downloadUrl", 2, 12);
        // genuine is the only int value: it alone is declared with code 4 and moved with putInt
        // and getInt, so changing its Java type means changing all three places.
        struct.addField(2, "genuine", 1, 4);
        struct.addField(3, "tags", 1, 12);
        struct.addField(4, "updateTime", 1, 12);
        struct.addField(5, "downloadCount", 1, 12);
        struct.addField(6, "referer", 1, 12);
        // The struct name is "source_id" while the Java field is sourceId. This definition and
        // serializeTo must use the same spelling.
        struct.addField(7, "source_id", 1, 12);
        return struct;
    }

    @Override
    protected final boolean serializeTo(Struct struct) {
        struct.putString(1, "downloadUrl", this.downloadUrl);
        struct.putInt(2, "genuine", this.genuine);
        struct.putString(3, "tags", this.tags);
        struct.putString(4, "updateTime", this.updateTime);
        struct.putString(5, "downloadCount", this.downloadCount);
        struct.putString(6, "referer", this.referer);
        struct.putString(7, "source_id", this.sourceId);
        return true;
    }

    @Override
    protected final boolean parseFrom(Struct struct) {
        // With a null struct every field keeps its old value. Otherwise all seven are overwritten
        // with whatever the getters return, even for ids absent from the struct.
        if (struct != null) {
            this.downloadUrl = struct.getString(1);
            this.genuine = struct.getInt(2);
            this.tags = struct.getString(3);
            this.updateTime = struct.getString(4);
            this.downloadCount = struct.getString(5);
            this.referer = struct.getString(6);
            this.sourceId = struct.getString(7);
        }
        return true;
    }

    @Override
    protected final StructRecord createInstance(int i) {
        // The index is not read; each call returns a new record with every field unset.
        return new RelateResource();
    }
}
