/*
 * Holds the app's settings and moves them between fields and a Struct as seven numbered fields:
 * strings at 1, 2 and 5, an int at 3, and booleans at 4, 6 and 7. equals and hashCode both go
 * through toBytes, so comparing two records serializes both. Unlike the download beans, parseFrom
 * does not walk a struct chain, and a struct tagged with a higher type id is refused outright.
 */
package com.bribeza.music.model.playback;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.Struct;
import com.bribeza.base.data.struct.bean.StructBean;

import java.util.Arrays;

/**
 * The app's settings record, kept by SettingsModel through DataStore under "config"/"setting":
 * skin name, download folder, most downloads at once, wifi-only downloads, the list last played,
 * lyrics on, and whether deleting a download also deletes its file.
 */
public final class SettingsRecord extends StructBean {
    /**
     * Resolved once per instance. createStruct tags with it, parseFrom refuses structs above it,
     * and createInstance accepts only this exact id.
     */
    protected final int typeId = resolveTypeId(1412650218);
    private String skinName;
    private String downloadDir;
    private int maxTasks;
    private boolean wifiOnly;
    private String currentList;
    private boolean lyricEnabled;
    private boolean deleteSourceFile;

    public final void setSkinName(String skinName) {
        this.skinName = skinName;
    }

    public final void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }

    public final int getMaxTasks() {
        return maxTasks;
    }

    public final void setMaxTasks(int maxTasks) {
        this.maxTasks = maxTasks;
    }

    public final boolean isWifiOnly() {
        return wifiOnly;
    }

    public final void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    public final void setCurrentList(String currentList) {
        this.currentList = currentList;
    }

    public final void setLyricEnabled(boolean lyricEnabled) {
        this.lyricEnabled = lyricEnabled;
    }

    public final boolean isDeleteSourceFile() {
        return deleteSourceFile;
    }

    public final void setDeleteSourceFile(boolean deleteSourceFile) {
        this.deleteSourceFile = deleteSourceFile;
    }

    /**
     * Two records are equal when they hold the same values, so a record loaded as all defaults
     * equals a new one.
     */
    @Override
    public final boolean equals(Object o) {
        // Comparison is byte for byte on the serialized form. Any field serializeTo writes affects
        // equality, and renumbering fields changes what counts as equal.
        return o instanceof SettingsRecord && Arrays.equals(toBytes(), ((SettingsRecord) o).toBytes());
    }

    @Override
    public final int hashCode() {
        // Hashes the same bytes equals compares, which keeps the two consistent: equal records
        // produce identical byte arrays and so identical hashes.
        return Arrays.hashCode(toBytes());
    }

    @Override
    protected final Struct createStruct() {
        return new Struct("", typeId);
    }

    @Override
    protected final boolean serializeTo(Struct struct) {
        struct.putString(1, "", skinName);
        struct.putString(2, "", downloadDir);
        struct.putInt(3, "", maxTasks);
        struct.putBoolean(4, "", wifiOnly);
        struct.putString(5, "", currentList);
        struct.putBoolean(6, "", lyricEnabled);
        struct.putBoolean(7, "", deleteSourceFile);
        return true;
    }

    @Override
    protected final boolean parseFrom(Struct struct) {
        if (struct == null) {
            return true;
        }
        // A higher type id fails without touching any field, so the record keeps whatever it held.
        // Ids equal to or below typeId are read as given.
        if (struct.typeId > typeId) {
            return false;
        }
        skinName = struct.getString(1);
        downloadDir = struct.getString(2);
        maxTasks = struct.getInt(3);
        wifiOnly = struct.getBoolean(4);
        currentList = struct.getString(5);
        lyricEnabled = struct.getBoolean(6);
        deleteSourceFile = struct.getBoolean(7);
        return true;
    }

    @Override
    protected final StructRecord createInstance(int type) {
        return typeCategory(type) == 1 && type == typeId ? new SettingsRecord() : null;
    }
}
