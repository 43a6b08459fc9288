/*
 * Serves two tables, records and friends, from one SQLite database, each at its own path under
 * AUTHORITY. Every operation first maps the URI to a table name, so an unknown URI fails before
 * any database access. Writes notify observers of the URI they were given, and query cursors are
 * registered on that same URI, so open lists reload after any insert, update or delete.
 */
package com.renvania.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Holds the transfer records and the friends in one SQLite database.
 */
public class TransferProvider extends ContentProvider {
    public static final String AUTHORITY = "com.renvania.provider";
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only the bare paths are registered, so a URI with a row id appended, such as the one
        // insert returns, does not match.
        MATCHER.addURI(AUTHORITY, "records", 1);
        MATCHER.addURI(AUTHORITY, "friends", 2);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Building the helper does not open the database; it is created on the first read or
        // write.
        helper = new DatabaseHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case 1:
                return "records";
            case 2:
                return "friends";
            default:
                // Thrown on the caller's thread for any other URI.
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        // Records come newest first; of rows written in the same millisecond, the last inserted first.
        if (sortOrder == null && table.equals("records")) {
            // An order given by the caller is used as is; friends have no default order.
            sortOrder = "time_stamp DESC, _id DESC";
        }
        Cursor cursor = helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
        // Pairs with the notifyChange calls in the write methods.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // The new row id is appended to the given URI.
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        // Observers are told even when no row matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Database file renvania.db at schema version 1.
            super(context, "renvania.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The columns match those listed in RecordsContract and FriendsContract.
            db.execSQL("CREATE TABLE records (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, display_name TEXT,"
                    + " role INTEGER, status INTEGER, size INTEGER, type INTEGER, target TEXT, time_stamp INTEGER)");
            db.execSQL("CREATE TABLE friends (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_name TEXT, photo INTEGER, device_id TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
