/*
 * Passes the ListKind ordinal, page and keyword to BusMessage in that order, and keeps the
 * StructRecord in source.
 */
package com.bribeza.music.network.query;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.framework.BusMessage;
import com.bribeza.music.model.chart.ListKind;

public final class SongSearchRequest extends BusMessage {
    public StructRecord source;

    public SongSearchRequest(StructRecord source, ListKind listKind, String keyword, int page) {
        super(listKind.ordinal(), page, keyword);
        this.source = source;
	}
}
