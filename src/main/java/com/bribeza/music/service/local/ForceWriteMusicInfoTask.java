/*
 * Writes supplied song metadata into the library by replacing the song row for filePath and
 * copying a cover image to coverPath. If the song has an album id with exactly one albums_info
 * row, it also overwrites that album's name, cover and web fields. All inputs arrive through the
 * package-private fields, which must be set before execute because the constructor sets none. It
 * ends with an ACTION_DB_DATA_CHANGED local broadcast and a SongUpdatedEvent carrying the written
 * item.
 */
package com.bribeza.music.service.local;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.ExceptionUtils;
import com.bribeza.base.util.FileUtils;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.StringUtils;
import com.bribeza.music.network.request.SongUpdatedEvent;
import com.bribeza.music.image.loader.ImageLoaderHelper;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.database.SongDatabaseHelper;
import com.bribeza.music.model.library.item.AlbumItem;
import com.bribeza.music.model.playlist.MusicItem;

import java.io.File;

public final class ForceWriteMusicInfoTask
  extends LocalTask
{
  String album;
  String artist;
  String albumWebId;
  String coverPath;
  String coverSourcePath;
  String filePath;
  String musicId;
  String title;
  String coverHqPath;
  String coverHqUrl;
  
  ForceWriteMusicInfoTask()
  {
    super("ForceWriteMusicInfoTask");
  }
  
  @Override
  public final void execute()
  {
    AlbumItem localAlbumItem = null;
    // Null or empty title, artist and album become the empty string, so the album update below
    // stores "" rather than null.
    if (TextUtils.isEmpty(this.title)) {
      this.title = "";
    }
    if (TextUtils.isEmpty(this.artist)) {
      this.artist = "";
    }
    if (TextUtils.isEmpty(this.album)) {
      this.album = "";
    }
    // An existing row is reused so that values not supplied here, such as its album id, carry
    // over; a fresh MusicItem is used when the path is unknown.
    MusicItem localMusicItem = MusicDao.findSongByPath(this.filePath);
    if (localMusicItem == null) {
      localMusicItem = new MusicItem();
    }
    // These setters run only for non-empty inputs, so a stored title, album or artist is never
    // overwritten with an empty value.
    if (!TextUtils.isEmpty(this.title)) {
      localMusicItem.setTitle(this.title);
    }
    if (!TextUtils.isEmpty(this.album)) {
      localMusicItem.setAlbumName(this.album);
    }
    if (!TextUtils.isEmpty(this.artist)) {
      localMusicItem.setArtist(this.artist);
    }
    if (!TextUtils.isEmpty(this.coverPath)) {
      localMusicItem.setAlbumArt(this.coverPath);
    }
    if (!TextUtils.isEmpty(this.filePath)) {
      localMusicItem.setFilepath(this.filePath);
    }
    if (!TextUtils.isEmpty(this.musicId)) {
      localMusicItem.setOnlineMusicId(this.musicId);
    }
    // Added time is the current time in seconds, and the song is always marked new.
    localMusicItem.setAddedTime(System.currentTimeMillis() / 1000L);
    localMusicItem.setNew(true);
    // The old row is deleted and the item reinserted rather than updated. The insert happens
    // before the cover copy, so the stored album art is coverPath even when the copy below fails
    // and clears the field.
    MusicDao.deleteSongByPath(this.filePath);
    MusicDao.insertSong(localMusicItem);
    // Copy the source cover to coverPath; coverPath is cleared when nothing was copied
    copyCover:
    {
      if (StringUtils.isNotEmpty(this.coverSourcePath))
      {
        // The source is resolved through ImageLoaderHelper to a local image path, and only a file
        // that exists there is copied.
        String str = ImageLoaderHelper.getImagePath(this.coverSourcePath);
        if (FileUtils.fileExists(str)) {
          try
          {
            FileUtils.copyFile(new File(str), new File(this.coverPath));
            break copyCover;
          }
          catch (Exception localException)
          {
            ExceptionUtils.checkRuntimeCause(localException);
          }
        }
        // Reached when the source image is missing or the copy threw, so the album update below
        // records no cover.
        this.coverPath = "";
      }
      else
      {
        this.coverPath = "";
      }
    }
    if (StringUtils.isNotEmpty(localMusicItem.getAlbumId()))
    {
      // The album is updated only when albums_info holds exactly one row for the id; zero or
      // several matches leave localAlbumItem null and skip the update.
      Cursor localCursor = SongDatabaseHelper.getInstance().getReadableDatabase().query("albums_info", null, "album_id=?", new String[] { localMusicItem.getAlbumId() }, null, null, null);
      if (localCursor != null)
      {
        if (localCursor.getCount() == 1)
        {
          localCursor.moveToFirst();
          localAlbumItem = MusicDao.albumFromCursor(localCursor);
        }
        localCursor.close();
      }
      if (localAlbumItem != null)
      {
        // Each of these album fields is set from the task's fields even when those are empty or
        // null.
        localAlbumItem.albumName = this.album;
        localAlbumItem.coverPath = this.coverPath;
        localAlbumItem.webId = this.albumWebId;
        localAlbumItem.coverHqUrl = this.coverHqUrl;
        localAlbumItem.coverHqPath = this.coverHqPath;
        MusicDao.updateAlbum(localAlbumItem);
      }
    }
    // The broadcast and the event are sent unconditionally, even when no album row was found.
    LocalBroadcastManager.getInstance(AppContext.appContext).sendBroadcast(new Intent("ACTION_DB_DATA_CHANGED"));
    EventBusHelper.postEvent(new SongUpdatedEvent(localMusicItem));
  }
}
