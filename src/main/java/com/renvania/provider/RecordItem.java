/*
 * Plain holder with public fields and no logic; progress and speed have no column in the records
 * table.
 */
package com.renvania.provider;

/**
 * One row of the records list, joined with its friend's name and photo.
 */
public final class RecordItem {
    public String data;
    public String displayName;
    public int role;
    public int status;
    public int size;
    public int type;
    public long timeStamp;
    public int photo;
    public String userName;
    /** Percent done and bytes per second while the file is transferring. */
    public int progress;
    public int speed;
}
