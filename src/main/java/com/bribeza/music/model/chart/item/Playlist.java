/*
 * Holds one playlist entry and maps it to and from a Struct. The strings are at tags 1 to 6 and
 * tag 10, and the song count is an int at tag 11. createStruct, serializeTo and parseFrom must use
 * the same tag for each field. name is package-private so that NormalizedPlaylist can rewrite it
 * after parsing.
 */
package com.bribeza.music.model.chart.item;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.Struct;

public class Playlist extends com.bribeza.base.data.struct.bean.StructBean {
    /**
     * genre and lastUpdated have no getters. They only round-trip through the Struct.
     */
    private String genre;
    private String id;
    private String language;
    private String lastUpdated;
    String name;
    private String playListImg;
    private String playListImg100;
    /**
     * The one int field, stored at tag 11 with putInt and read with getInt.
     */
    private int realSongNum;

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final String getLanguage() {
        return this.language;
    }

    public final String getPlayListImg() {
        return this.playListImg;
    }

    public final String getPlayListImg100() {
        return this.playListImg100;
    }

    @Override
    protected final Struct createStruct() {
        // Tags 7 to 9 are unused, so a new field can take one of them, or a number above 11,
        // without moving existing tags.
        Struct struct = new Struct("Playlist", 50);
        struct.addField(1, "_id", 2, 12);
        struct.addField(2, "name", 2, 12);
        struct.addField(3, "language", 2, 12);
        struct.addField(4, "genre", 2, 12);
        struct.addField(5, "play_list_img", 1, 12);
        struct.addField(6, "play_list_img_100", 1, 12);
        struct.addField(10, "last_updated", 1, 12);
        struct.addField(11, "real_song_num", 1, 4);
        return struct;
    }

    @Override
    protected final boolean serializeTo(Struct struct) {
        struct.putString(1, "_id", this.id);
        struct.putString(2, "name", this.name);
        struct.putString(3, "language", this.language);
        struct.putString(4, "genre", this.genre);
        struct.putString(5, "play_list_img", this.playListImg);
        struct.putString(6, "play_list_img_100", this.playListImg100);
        struct.putString(10, "last_updated", this.lastUpdated);
        struct.putInt(11, "real_song_num", this.realSongNum);
        return true;
    }

    @Override
    protected boolean parseFrom(Struct struct) {
        // A null struct keeps every field, and the method still reports success.
        if (struct != null) {
            this.id = struct.getString(1);
            this.name = struct.getString(2);
            this.language = struct.getString(3);
            this.genre = struct.getString(4);
            this.playListImg = struct.getString(5);
            this.playListImg100 = struct.getString(6);
            this.lastUpdated = struct.getString(10);
            this.realSongNum = struct.getInt(11);
        }
        return true;
    }

    @Override
    protected StructRecord createInstance(int i) {
        return new Playlist();
    }
}
