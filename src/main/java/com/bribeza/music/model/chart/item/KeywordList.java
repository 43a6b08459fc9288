/*
 * Holds one titled keyword chart. In the Struct, the title is at tag 1, the update time at tag 2,
 * and each Keyword is a repeated nested record at tag 3. Unlike the album, music and playlist
 * lists, its entries are plain Keyword objects with no normalizing subclass. merge swaps in the
 * entries and time of another load while this chart keeps its title.
 */
package com.bribeza.music.model.chart.item;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.Struct;
import java.util.ArrayList;
import java.util.Iterator;

public final class KeywordList extends com.bribeza.base.data.struct.bean.StructBean {
    private ArrayList keywords;
    private String title;
    private long updateTime;

    public KeywordList() {
        this.keywords = new ArrayList();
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
     * Returns the live list, so edits made by the caller change what gets serialized.
     */
    public final ArrayList getKeywords() {
        return this.keywords;
    }

    /**
     * Takes the entries and update time of a newer load of the same chart in place of its own.
     */
    public final boolean merge(KeywordList other) {
        // The other list's Keyword objects are shared by reference. other must not be null.
        this.keywords.clear();
        this.keywords.addAll(other.keywords);
        this.updateTime = other.updateTime;
        return true;
    }

    @Override
    protected final Struct createStruct() {
        Struct struct = new Struct("KeywordList", 50);
        struct.addField(1, "title", 2, 12);
        struct.addField(2, "updateTime", 2, 9);
        struct.addStructField(3, "data", 3, new Keyword());
        return struct;
    }

    @Override
    protected final boolean serializeTo(Struct struct) {
        struct.putString(1, "title", this.title);
        struct.putLong(2, "updateTime", this.updateTime);
        // A null list writes no entries. Every element must be a StructRecord.
        if (this.keywords != null) {
            Iterator it = this.keywords.iterator();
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
            // The list is cleared first so that parsing twice does not duplicate entries. For
            // example, two records at tag 3 yield a list of exactly two keywords.
            this.keywords.clear();
            int count = struct.getCount(3);
            for (int i = 0; i < count; i++) {
                this.keywords.add((Keyword) struct.getStruct(3, i, new Keyword()));
            }
        }
        return true;
    }

    @Override
    protected final StructRecord createInstance(int i) {
        return new KeywordList();
    }
}
