/*
 * Writes a song's last played time into the songs table, matching the row by its data column, and
 * broadcasts a play-history update when a row changed.
 */
package com.bribeza.music.service.local;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.StringUtils;
import com.bribeza.music.database.SongDatabaseHelper;

public final class UpdatePlayTimeTask extends LocalTask {

    /**
     * Set by the message handler from target_path and play_time.
     */
    String songPath;
    long playTime;

    UpdatePlayTimeTask() {
        super("UpdatePlayTimeTask");
    }

    @Override
    public final void execute() {
        String songPath = this.songPath;
        long playTime = this.playTime;
        // An empty path or a non-positive time skips the update; an absent play_time arrives as 0.
        if (!StringUtils.isEmpty(songPath) && playTime > 0) {
            SQLiteDatabase db = SongDatabaseHelper.getInstance().getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("last_played_time", Long.valueOf(playTime));
            int effectedRows = db.update("songs", values,
                    "data=?", new String[] {songPath});
            if (effectedRows > 0) {
                LocalBroadcastManager.getInstance(AppContext.appContext).sendBroadcast(new Intent("ACTION_PLAY_HISTORY_UPDATED"));
            }
        }
    }

}
