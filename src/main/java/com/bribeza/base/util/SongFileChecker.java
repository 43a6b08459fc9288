package com.bribeza.base.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.bribeza.music.model.playlist.MusicItem;

import java.io.File;

public final class SongFileChecker {
    /**
     * Makes the song's file the phone's ringtone: its MediaStore row, added when missing, is
     * marked as a ringtone and set as the default one. False when the file is gone or the system
     * refuses, as it does to an app that may not write system settings.
     */
    public static boolean check(Context context, MusicItem song) {
        String path = song.getFilepath();
        if (StringUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Uri uri = null;
            Cursor cursor = resolver.query(table, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    uri = ContentUris.withAppendedId(table, cursor.getLong(0));
                }
                cursor.close();
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            if (uri != null) {
                resolver.update(uri, values, null, null);
            } else {
                values.put(MediaStore.MediaColumns.DATA, path);
                values.put(MediaStore.MediaColumns.TITLE, song.getTitle());
                uri = resolver.insert(table, values);
            }
            if (uri == null) {
                return false;
            }
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
            return true;
        } catch (Throwable e) {
            ExceptionUtils.logException(e);
            return false;
        }
    }
}
