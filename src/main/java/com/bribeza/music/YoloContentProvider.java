/*
 * Read-only content provider over the YoloDataInfo table of a SQLite database opened through
 * YoloDataDbHelper. Three URI paths under the provider's authority map to full-row queries or to
 * single-column queries for "ver" or "icondata". Insert, update and delete do nothing. The static
 * getChannel reads a channel value from FlagStore and stores a default on first use.
 */
package com.bribeza.music;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.bribeza.base.FlagStore;

public class YoloContentProvider extends ContentProvider {
    /**
     * -1 is the no-match code, so unknown URIs fall to the default branch of query.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(-1);
    /**
     * Static and set in onCreate, so queries rely on the provider having been created.
     */
    public static SQLiteOpenHelper databaseHelper = null;

    /**
     * Returns the stored channel. When StringUtils.isEmpty(channel) is true, "gp" is stored and
     * returned, so later calls read it back.
     */
    public static String getChannel() {
        String channel = FlagStore.readString("f16ddc87009fe1bea2ed8f7ff8446023");
        if (com.bribeza.base.util.StringUtils.isEmpty(channel)) {
            channel = "gp";
            FlagStore.writeString("f16ddc87009fe1bea2ed8f7ff8446023", "gp");
        }
        return channel;
    }

    @Override
    public boolean onCreate() {
        databaseHelper = new YoloDataDbHelper(this, getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case 1:
                qb.setTables("YoloDataInfo");
                break;
            case 2:
                qb.setTables("YoloDataInfo");
                // Paths 2 and 3 replace the caller's projection with a single fixed column.
                projection = new String[]{"ver"};
                break;
            case 3:
                qb.setTables("YoloDataInfo");
                projection = new String[]{"icondata"};
                break;
            default:
                // Unmatched URIs, which yield code -1, throw IllegalArgumentException.
                throw new IllegalArgumentException("Unknow Uri " + uri);
        }
        Cursor c = qb.query(databaseHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        if (c != null) {
            // Registers the cursor for change notifications on the queried URI.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types are reported; insert returns null, and delete and update report 0 rows.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    static {
        // The paths getall, getversion and geticondata map to codes 1, 2 and 3, which query
        // switches on.
        uriMatcher.addURI("com.bribeza.music.YoloContentProvider", "getall", 1);
        uriMatcher.addURI("com.bribeza.music.YoloContentProvider", "getversion", 2);
        uriMatcher.addURI("com.bribeza.music.YoloContentProvider", "geticondata", 3);
    }
}
