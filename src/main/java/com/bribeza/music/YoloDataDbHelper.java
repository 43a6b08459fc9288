/*
 * Creates and upgrades a one-table SQLite database of a version string and icon data text, seeded
 * with a single row.
 */
package com.bribeza.music;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 管理数据表的类
 */
public final class YoloDataDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which here drops the table and its rows.
     */
    private static final int DATABASE_VERSION = 1;

    final YoloContentProvider provider;

    public YoloDataDbHelper(YoloContentProvider provider, Context context) {
        // A null factory means the default cursor factory; the file is only opened on the first
        // getReadableDatabase or getWritableDatabase call.
        super(context, "YoloDataInfo.db", null, DATABASE_VERSION);
        this.provider = provider;
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        database.execSQL("Create table YoloDataInfo(_id integer primary key autoincrement,ver TEXT, icondata TEXT );");

        ContentValues values = new ContentValues();
        values.put("ver", "2.0.0.0");
        values.put("icondata", "");
        database.insert("YoloDataInfo", null, values);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Any stored data is discarded and replaced by the seed row from onCreate.
        database.execSQL(" DROP TABLE IF EXISTS YoloDataInfo");
        onCreate(database);
    }
}
