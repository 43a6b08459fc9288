/*
 * A Playlist variant that runs the base parse, then passes the name through StringUtils.normalize
 * and returns the base result. Its createInstance keeps this subclass.
 */
package com.bribeza.music.model.chart.item;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.Struct;
import com.bribeza.base.util.StringUtils;

public final class NormalizedPlaylist extends Playlist {
    @Override
    protected final boolean parseFrom(Struct struct) {
        boolean result = super.parseFrom(struct);
        this.name = StringUtils.normalize(this.name);
        return result;
    }

    @Override
    protected final StructRecord createInstance(int i) {
        return new NormalizedPlaylist();
    }
}
