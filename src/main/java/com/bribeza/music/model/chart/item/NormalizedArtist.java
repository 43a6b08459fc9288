/*
 * An Artist variant whose parseFrom runs the base parse, then passes artistName through
 * StringUtils.normalize and returns the base result.
 */
package com.bribeza.music.model.chart.item;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.Struct;
import com.bribeza.base.util.StringUtils;

public final class NormalizedArtist extends Artist {
    @Override
    protected final boolean parseFrom(Struct struct) {
        // This runs even for a null struct, in which case the existing name is normalized again.
        boolean result = super.parseFrom(struct);
        this.artistName = StringUtils.normalize(this.artistName);
        return result;
    }

    @Override
    protected final StructRecord createInstance(int i) {
        return new NormalizedArtist();
    }
}
