/*
 * Holds one album entry of a chart and maps it to and from a Struct record. createStruct registers
 * each field under a numeric tag, serializeTo writes the fields under the same tags, and parseFrom
 * reads them back by tag, so all three methods must change together when a field is added or
 * renumbered. The album and singer fields are package-private so that NormalizedAlbum can rewrite
 * them after parsing.
 */
package com.bribeza.music.model.chart.item;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.Struct;

public class Album extends com.bribeza.base.data.struct.bean.StructBean {
    String album;
    private String albumImg;
    private String albumImg100;
    String singer;
    private String id;
    private String language;
    private String releaseTime;
    private int downloadCount;

    public final String getId() {
        return this.id;
    }

    public final String getAlbum() {
        return this.album;
    }

    public final String getSinger() {
        return this.singer;
    }

    public final String getAlbumImg100() {
        return this.albumImg100;
    }

    public final String getAlbumImg() {
        return this.albumImg;
    }

    @Override
    protected final Struct createStruct() {
        // Tags 3, 5 and 9 are unused. parseFrom reads by tag number, so the tags need not be
        // contiguous, but an existing tag must not be reused for a different field.
        Struct struct = new Struct("专辑", 50);
        struct.addField(1, "_id", 2, 12);
        struct.addField(2, "album", 2, 12);
        struct.addField(4, "singer", 1, 12);
        struct.addField(6, "language", 1, 12);
        struct.addField(7, "album_img_100", 1, 12);
        struct.addField(8, "album_img", 1, 12);
        struct.addField(10, "releaseTime", 1, 12);
        struct.addField(11, "downloadCount", 1, 4);
        return struct;
    }

    @Override
    protected final boolean serializeTo(Struct struct) {
        struct.putString(1, "_id", this.id);
        struct.putString(2, "album", this.album);
        struct.putString(4, "singer", this.singer);
        struct.putString(6, "language", this.language);
        struct.putString(7, "album_img_100", this.albumImg100);
        struct.putString(8, "album_img", this.albumImg);
        struct.putString(10, "releaseTime", this.releaseTime);
        struct.putInt(11, "downloadCount", this.downloadCount);
        return true;
    }

    @Override
    protected boolean parseFrom(Struct struct) {
        // A null struct leaves every field as it was, and the method still reports success.
        if (struct != null) {
            this.id = struct.getString(1);
            this.album = struct.getString(2);
            this.singer = struct.getString(4);
            this.language = struct.getString(6);
            this.albumImg100 = struct.getString(7);
            this.albumImg = struct.getString(8);
            this.releaseTime = struct.getString(10);
            // downloadCount is the only int field, so it is read with getInt to match the putInt
            // in serializeTo.
            this.downloadCount = struct.getInt(11);
        }
        return true;
    }

    @Override
    protected StructRecord createInstance(int i) {
        return new Album();
    }
}
