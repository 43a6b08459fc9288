/*
 * Holds one artist entry and maps its four string fields to Struct tags 1 to 4. createStruct,
 * serializeTo and parseFrom must all use the same tag for each field. artistName is
 * package-private so that NormalizedArtist can rewrite it after parsing.
 */
package com.bribeza.music.model.chart.item;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.Struct;

public class Artist extends com.bribeza.base.data.struct.bean.StructBean {
    String artistName;
    private String avatarUrl;
    /**
     * id has no getter, and neither does singerSearch. Both only travel through serializeTo and
     * parseFrom.
     */
    private String id;
    private String singerSearch;

    public final String getArtistName() {
        return this.artistName;
    }

    public final String getAvatarUrl() {
        return this.avatarUrl;
    }

    @Override
    protected final Struct createStruct() {
        Struct struct = new Struct("Artist", 50);
        struct.addField(1, "_id", 2, 12);
        struct.addField(2, "artistName", 2, 12);
        struct.addField(3, "singerSearch", 1, 12);
        struct.addField(4, "avatarUrl", 1, 12);
        return struct;
    }

    @Override
    protected final boolean serializeTo(Struct struct) {
        struct.putString(1, "_id", this.id);
        struct.putString(2, "artistName", this.artistName);
        struct.putString(3, "singerSearch", this.singerSearch);
        struct.putString(4, "avatarUrl", this.avatarUrl);
        return true;
    }

    @Override
    protected boolean parseFrom(Struct struct) {
        // A null struct keeps the current values, and the method still returns true.
        if (struct != null) {
            this.id = struct.getString(1);
            this.artistName = struct.getString(2);
            this.singerSearch = struct.getString(3);
            this.avatarUrl = struct.getString(4);
        }
        return true;
    }

    @Override
    protected StructRecord createInstance(int i) {
        return new Artist();
    }
}
