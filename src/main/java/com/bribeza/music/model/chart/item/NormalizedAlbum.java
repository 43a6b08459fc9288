/*
 * An Album variant that runs the base parse, then passes album and singer through
 * StringUtils.normalize. Its createInstance returns the same subclass.
 */
package com.bribeza.music.model.chart.item;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.Struct;
import com.bribeza.base.util.StringUtils;

public final class NormalizedAlbum extends Album {
    @Override
    public final boolean parseFrom(Struct struct) {
        boolean result = super.parseFrom(struct);
        this.album = StringUtils.normalize(this.album);
        this.singer = StringUtils.normalize(this.singer);
        return result;
    }

    @Override
    protected final StructRecord createInstance(int i) {
        return new NormalizedAlbum();
    }
}
