/*
 * Scans the device's external audio in the media store on a background thread, sorted by title
 * key. It appends a MusicItem to owner.musicItems for each row whose file still exists on disk.
 * After closing the cursor it sets owner.musicLoaded. If a refresh is pending and the view is
 * ready, it sends message 256 to the owner's handler and clears the pending flag. Items go into
 * the shared list from the worker thread, and the handler message hands the refresh back to the
 * owner.
 */
package com.renvania.file;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.renvania.c.AppFlags;

import java.io.File;

final class MusicScanTask extends AsyncTask {
    private Context context;
    final MusicFragment owner;

    public MusicScanTask(MusicFragment owner, Context context) {
    	super();
        this.owner = owner;
        this.context = context;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String [] projection = new String [] { 
        		MediaStore.Audio.Media.ALBUM_ID, 
        		MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE, 
                MediaStore.Audio.Media.SIZE, 
                MediaStore.Audio.Media.DATA 
        };
        
        // With a null context nothing is queried, musicLoaded stays false and no message is sent.
        if (context != null) {
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, MediaStore.Audio.Media.TITLE_KEY);
            // An empty or null result skips the loop, but the loaded flag below is still set.
            if (cursor != null && cursor.moveToFirst()) {
                int musicCount = cursor.getCount();
                if (AppFlags.enabled)
                    Log.e("MusicFragment", "music count from media provider is " + musicCount);
                do {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    // Rows whose path is null, empty or points to a missing file are dropped, so
                    // the list holds only files that exist.
                    boolean isExist = (path != null && path.length() > 0) ? new File(path).exists() : false;
                    if (isExist) {
                        MusicItem item = new MusicItem(owner);
                        item.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                        item.artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        item.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                        item.path = path;
                        owner.musicItems.add(item);
                    }
                } while (cursor.moveToNext());
            }
            // The cursor is closed whether or not any rows were read.
            if (cursor != null)
                cursor.close();
            owner.musicLoaded.set(true);
            // A refresh message goes out only when both flags are set. Otherwise refreshPending
            // keeps its value for the owner to handle later.
            if (owner.refreshPending.get() && owner.viewReady.get()) {
                owner.handler.sendEmptyMessage(256);
                owner.refreshPending.set(false);
            }
        }
        return null;
    }
}
