/*
 * A Music variant that, after the base parse, unescapes HTML in songName, singer and album with
 * Html.fromHtml, then passes each through StringUtils.normalize. Its createInstance returns this
 * subclass, so created copies keep the same behaviour.
 */
package com.bribeza.music.model.chart.item;

import android.text.Html;
import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.Struct;
import com.bribeza.base.util.StringUtils;

public final class NormalizedMusic extends Music {
    @Override
    protected final boolean parseFrom(Struct struct) {
        // The base parse must run first so that the three fields hold the newly read text.
        boolean result = super.parseFrom(struct);
        String songName = this.songName;
        String singer = this.singer;
        String album = this.album;
        // Unescape HTML entities before normalizing the display names
        if (!StringUtils.isEmpty(songName)) {
            // Skipped for null or empty text. For example, "Tom &amp; Jerry" becomes "Tom &
            // Jerry".
            songName = Html.fromHtml(songName).toString();
        }
        if (!StringUtils.isEmpty(singer)) {
            singer = Html.fromHtml(singer).toString();
        }
        if (!StringUtils.isEmpty(album)) {
            album = Html.fromHtml(album).toString();
        }
        // normalize is applied to all three fields, including values that the checks above left
        // null or empty.
        this.songName = StringUtils.normalize(songName);
        this.singer = StringUtils.normalize(singer);
        this.album = StringUtils.normalize(album);
        return result;
    }

    @Override
    protected final StructRecord createInstance(int i) {
        return new NormalizedMusic();
    }
}
