/*
 * Holds one titled artist chart. In the Struct, the title is at tag 1, the update time at tag 2,
 * and each artist is a repeated nested record at tag 3. Unlike the other chart lists it has no
 * accessors or merge, so its state is set only by parseFrom. Parsed entries are NormalizedArtist
 * instances.
 */
package com.bribeza.music.model.chart.item;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.Struct;
import java.util.ArrayList;
import java.util.Iterator;

public final class ArtistList extends com.bribeza.base.data.struct.bean.StructBean {
    private ArrayList artists;
    private String title;
    private long updateTime;

    public ArtistList() {
        this.artists = new ArrayList();
    }

    @Override
    protected final Struct createStruct() {
        Struct struct = new Struct("ArtistList", 50);
        struct.addField(1, "title", 2, 12);
        struct.addField(2, "updateTime", 2, 9);
        struct.addStructField(3, "data", 3, new NormalizedArtist());
        return struct;
    }

    @Override
    protected final boolean serializeTo(Struct struct) {
        struct.putString(1, "title", this.title);
        struct.putLong(2, "updateTime", this.updateTime);
        // A null list writes no entries. Elements that are not StructRecord make the cast throw.
        if (this.artists != null) {
            Iterator it = this.artists.iterator();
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
            // Clearing before the loop makes a reparse replace the old artists. With a count of 0,
            // the list ends up empty.
            this.artists.clear();
            int count = struct.getCount(3);
            for (int i = 0; i < count; i++) {
                this.artists.add((NormalizedArtist) struct.getStruct(3, i, new NormalizedArtist()));
            }
        }
        return true;
    }

    @Override
    protected final StructRecord createInstance(int i) {
        return new ArtistList();
    }
}
