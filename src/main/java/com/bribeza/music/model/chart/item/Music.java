/*
 * Holds one song entry, with its artist, album, image, search and file details, and maps it to and
 * from a Struct. createStruct registers 23 tags, serializeTo writes them, and parseFrom reads them
 * back by the same numbers, so a new or renumbered field must change all three methods. Tag 3 is
 * the only nested field: a repeated RelateResource record kept in relateResources. songName,
 * singer and album are package-private so that NormalizedMusic can rewrite them after the base
 * parse.
 */
package com.bribeza.music.model.chart.item;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.Struct;
import java.util.ArrayList;
import java.util.Iterator;

public class Music extends com.bribeza.base.data.struct.bean.StructBean {
    String album;
    private String albumId;
    private String albumSearch;
    private String albumImg100;
    private String albumImg;
    private String albumImg480;
    /**
     * canPlay, bitRate, size and duration are kept as strings exactly as read from the Struct.
     * Nothing in this class converts them.
     */
    private String canPlay;
    private String bitRate;
    /**
     * The only int field of the record, stored at tag 22.
     */
    private int downloadCount;
    private String duration;
    private String id;
    private String language;
    private String lyricist;
    String singer;
    private String singerImg;
    private String singerSearch;
    /**
     * Created in the constructor so that parseFrom can clear and refill it without a null check.
     */
    private ArrayList relateResources;
    private String releaseTime;
    private String referer;
    private String size;
    String songName;
    private String songNameSearch;
    private String tags;

    public Music() {
        this.relateResources = new ArrayList();
    }

    public final String getId() {
        return this.id;
    }

    public final String getSongName() {
        return this.songName;
    }

    /**
     * Returns the live list, which is the same object that serializeTo writes.
     */
    public final ArrayList getRelateResources() {
        return this.relateResources;
    }

    public final String getSinger() {
        return this.singer;
    }

    public final String getAlbumId() {
        return this.albumId;
    }

    public final String getAlbum() {
        return this.album;
    }

    public final String getAlbumImg() {
        return this.albumImg;
    }

    public final String getLanguage() {
        return this.language;
    }

    /**
     * Reads the field stored at tag 23. This is separate from getAlbumImg, which reads tag 13.
     */
    public final String getImg480Url() {
        return this.albumImg480;
    }

    @Override
    protected final Struct createStruct() {
        Struct struct = new Struct("Music", 50);
        struct.addField(1, "_id", 2, 12);
        struct.addField(2, "songName", 2, 12);
        // Tag 3 sits among the plain string fields. It is a repeated nested record whose prototype
        // is a RelateResource.
        struct.addStructField(3, "relateResource", 3, new RelateResource());
        struct.addField(4, "songNameSearch", 1, 12);
        struct.addField(5, "singer", 1, 12);
        struct.addField(6, "singerSearch", 1, 12);
        struct.addField(7, "singer_img", 1, 12);
        struct.addField(8, "lyricist", 1, 12);
        struct.addField(9, "albumId", 1, 12);
        struct.addField(10, "album", 1, 12);
        struct.addField(11, "albumSearch", 1, 12);
        struct.addField(12, "album_img_100", 1, 12);
        struct.addField(13, "album_img", 1, 12);
        struct.addField(14, "language", 1, 12);
        struct.addField(15, "duration", 1, 12);
        struct.addField(16, "tags", 1, 12);
        struct.addField(17, "size", 1, 12);
        struct.addField(18, "bitRate", 1, 12);
        struct.addField(19, "releaseTime", 1, 12);
        struct.addField(20, "canPlay", 1, 12);
        struct.addField(21, "referer", 1, 12);
        // Tag 22 is the one int field. Every other scalar field is a string.
        struct.addField(22, "downloadCount", 1, 4);
        // Every tag from 1 to 23 is taken, so a new field needs tag 24 or above. Reusing a tag
        // would make parseFrom read the wrong value into a field.
        struct.addField(23, "album_img_480", 1, 12);
        return struct;
    }

    @Override
    protected final boolean serializeTo(Struct struct) {
        struct.putString(1, "_id", this.id);
        struct.putString(2, "songName", this.songName);
        // A null list skips field 3 entirely. Entries must be StructRecord, normally RelateResource.
        if (this.relateResources != null) {
            Iterator it = this.relateResources.iterator();
            while (it.hasNext()) {
                struct.addStruct(3, (StructRecord) it.next());
            }
        }
        struct.putString(4, "songNameSearch", this.songNameSearch);
        struct.putString(5, "singer", this.singer);
        struct.putString(6, "singerSearch", this.singerSearch);
        struct.putString(7, "singer_img", this.singerImg);
        struct.putString(8, "lyricist", this.lyricist);
        struct.putString(9, "albumId", this.albumId);
        struct.putString(10, "album", this.album);
        struct.putString(11, "albumSearch", this.albumSearch);
        struct.putString(12, "album_img_100", this.albumImg100);
        struct.putString(13, "album_img", this.albumImg);
        struct.putString(14, "language", this.language);
        struct.putString(15, "duration", this.duration);
        struct.putString(16, "tags", this.tags);
        struct.putString(17, "size", this.size);
        struct.putString(18, "bitRate", this.bitRate);
        struct.putString(19, "releaseTime", this.releaseTime);
        struct.putString(20, "canPlay", this.canPlay);
        struct.putString(21, "referer", this.referer);
        struct.putInt(22, "downloadCount", this.downloadCount);
        struct.putString(23, "album_img_480", this.albumImg480);
        return true;
    }

    @Override
    protected boolean parseFrom(Struct struct) {
        if (struct != null) {
            this.id = struct.getString(1);
            this.songName = struct.getString(2);
            // Clearing before the loop makes a reparse replace the old resources. A count of 0
            // leaves the list empty.
            this.relateResources.clear();
            int count = struct.getCount(3);
            for (int i = 0; i < count; i++) {
                // A fresh RelateResource is passed as the prototype for each index, and the result
                // is cast back to RelateResource.
                this.relateResources.add((RelateResource) struct.getStruct(3, i, new RelateResource()));
            }
            this.songNameSearch = struct.getString(4);
            this.singer = struct.getString(5);
            this.singerSearch = struct.getString(6);
            this.singerImg = struct.getString(7);
            this.lyricist = struct.getString(8);
            this.albumId = struct.getString(9);
            this.album = struct.getString(10);
            this.albumSearch = struct.getString(11);
            this.albumImg100 = struct.getString(12);
            this.albumImg = struct.getString(13);
            this.language = struct.getString(14);
            this.duration = struct.getString(15);
            this.tags = struct.getString(16);
            this.size = struct.getString(17);
            this.bitRate = struct.getString(18);
            this.releaseTime = struct.getString(19);
            this.canPlay = struct.getString(20);
            this.referer = struct.getString(21);
            // Read with getInt to match the putInt in serializeTo.
            this.downloadCount = struct.getInt(22);
            this.albumImg480 = struct.getString(23);
        }
        return true;
    }

    @Override
    protected StructRecord createInstance(int i) {
        return new Music();
    }
}
