/*
 * Adds audio files to the song database one file at a time. scanFolder lists a directory's direct
 * children through MediaFileFilter, scanFile checks a single path, and both hand accepted files to
 * processFile. processFile skips paths already in the songs table, reads tags and embedded art
 * with MediaMetadataRetriever, saves trimmed art under the album-art import directory and inserts
 * a new row. Each instance keeps counters and a change flag that callers read after a scan, and
 * stopRequested, when set, stops further files from being processed.
 */
package com.bribeza.music.service.local;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;

import com.bribeza.base.platform.StoragePaths;
import com.bribeza.base.util.FileUtils;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.database.SongDatabaseHelper;
import com.bribeza.music.model.playlist.MusicItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class MediaScanner
{
  private static final int[] extraAudioExtHashes;
  private static final String artDirectory = StoragePaths.peekInstance().getAlbumArtImportDir();
  /**
   * Extensions are compared by String.hashCode rather than by equality, so matching is
   * case-sensitive.
   */
  private static final int[] mainAudioExtHashes = { "mp3".hashCode(), "wma".hashCode(), "m4a".hashCode() };
  private MediaFileFilter fileFilter = new MediaFileFilter(this);
  /**
   * Set whenever this scanner inserts or deletes a row; ScanFileTask and ScanFolderTask broadcast
   * only when it is true.
   */
  boolean hasChanges = false;
  int addedCount;
  int scannedCount;
  boolean stopRequested;
  
  static
  {
    extraAudioExtHashes = new int[] { "ape".hashCode(), "aac".hashCode(), "amr".hashCode(), "ac3".hashCode(), "mp2".hashCode(), "wav".hashCode(), "m4r".hashCode() };
  }
  
  public final int getAddedCount()
  {
    return this.addedCount;
  }
  
  public final int getScannedCount()
  {
    return this.scannedCount;
  }
  
  public final boolean hasChangesFlag()
  {
    return this.hasChanges;
  }
  
  /**
   * Returns false for null or empty input; for example, "mp3" matches and "flac" does not.
   */
  public static boolean isAudioExtension(String paramString)
  {
    if (!StringUtils.isEmpty(paramString))
    {
      for (int i = 0; i < mainAudioExtHashes.length; i++) {
        if (paramString.hashCode() == mainAudioExtHashes[i]) {
          return true;
        }
      }
      return false;
    }
    return false;
  }
  
  /**
   * A path that is not a directory skips the listing but still has its parents row refreshed
   * below.
   */
  public final void scanFolder(String paramString)
  {
    if (!StringUtils.isEmpty(paramString))
    {
      System.currentTimeMillis();
      File localFile = new File(paramString);
      if (localFile.isDirectory())
      {
        File[] arrayOfFile = localFile.listFiles(this.fileFilter);
        if ((arrayOfFile == null) || (arrayOfFile.length == 0))
        {
          // A folder with no accepted files, or one that cannot be listed, only loses its parents
          // row.
          MusicDao.deleteParent(paramString);
          return;
        }
        for (int i = 0; (i < arrayOfFile.length) && (!this.stopRequested); i++) {
          processFile(arrayOfFile[i]);
        }
      }
      // The parents row is replaced with one stamped with the current time.
      MusicDao.deleteParent(paramString);
      MusicDao.insertParent(paramString, System.currentTimeMillis());
      System.currentTimeMillis();
      StatsReporter.reportFolderScanned();
    }
  }
  
  /**
   * A path that fails the filter is ignored, including a missing file, because File.length returns
   * 0 for it.
   */
  public final void scanFile(String paramString)
  {
    if (!StringUtils.isEmpty(paramString))
    {
      File localFile = new File(paramString);
      if (this.fileFilter.accept(localFile)) {
        processFile(localFile);
      }
    }
  }
  
  /**
   * Every existing file counts toward scannedCount, but only new inserts count toward addedCount.
   */
  private void processFile(File paramFile)
  {
    byte[] arrayOfByte = null;
    int trailingBytes = 0;
    System.currentTimeMillis();
    if (!paramFile.exists())
    {
      if (!paramFile.isFile()) {
        return;
      }
      MusicDao.deleteSongByPath(paramFile.getAbsolutePath());
      this.hasChanges = true;
    }
    else
    {
      this.scannedCount += 1;
      String localPath = paramFile.getAbsolutePath();
      // A row with the same absolute path means the file is already imported, so it is skipped
      // without reading tags, and existing rows are never refreshed here.
      Cursor localCursor = SongDatabaseHelper.getInstance().getReadableDatabase().query("songs", new String[] { "data" }, "data=?", new String[] { localPath }, null, null, null);
      boolean bool = false;
      if (localCursor != null)
      {
        bool = localCursor.getCount() > 0;
        localCursor.close();
      }
      if ((bool) || (this.stopRequested)) {
        return;
      }
      MusicItem localMusicItem = new MusicItem();
      MediaMetadataRetriever localMediaMetadataRetriever = new MediaMetadataRetriever();
      try
      {
        // If setDataSource throws, the retriever is released and the file is skipped with no row
        // inserted.
        localMediaMetadataRetriever.setDataSource(paramFile.getAbsolutePath());
      }
      catch (RuntimeException localRuntimeException)
      {
        releaseRetriever(localMediaMetadataRetriever);
        return;
      }
      // The three values read here fill the album, artist and title of the song below.
      String localAlbum = localMediaMetadataRetriever.extractMetadata(1);
      String localArtist = localMediaMetadataRetriever.extractMetadata(2);
      String localTitle = localMediaMetadataRetriever.extractMetadata(7);
      try
      {
        // An OutOfMemoryError while reading the picture is swallowed, leaving the art null so the
        // song is still inserted without a cover.
        arrayOfByte = localMediaMetadataRetriever.getEmbeddedPicture();
      }
      catch (OutOfMemoryError localOutOfMemoryError) {}
      // The retriever is released before any file I/O so its resources are not held during the
      // write.
      releaseRetriever(localMediaMetadataRetriever);
      if ((arrayOfByte != null) && (arrayOfByte.length > 0))
      {
        StatsReporter.reportMineClick("is_al");
        // The art file name is the album tag plus .png, sanitized; a null album yields "null.png"
        // before sanitizing.
        String localFileName = FileUtils.sanitizeFileName(localAlbum + ".png");
        String localCoverPath = FileUtils.uniqueFileName(artDirectory.lastIndexOf(File.separator) == artDirectory.length() - 1 ? artDirectory + localFileName : artDirectory + File.separator + localFileName);
        // The album art is set before writing, so the row keeps this path even if the write below
        // fails or is skipped.
        localMusicItem.setAlbumArt(localCoverPath);
        System.currentTimeMillis();
        String localDirectory = artDirectory;
        if (!StringUtils.isEmpty(localDirectory))
        {
          File localDirectoryFile = new File(localDirectory);
          if ((!localDirectoryFile.exists()) || (!localDirectoryFile.isDirectory())) {
            localDirectoryFile.mkdirs();
          }
        }
        File localCoverFile = new File(localCoverPath);
        try
        {
          if (localCoverFile.createNewFile())
          {
            FileOutputStream localFileOutputStream = new FileOutputStream(localCoverFile);
            int[] arrayOfInt = ImageBoundsFinder.findImageBounds(arrayOfByte);
            int leadingBytes;
            if (arrayOfInt != null)
            {
              leadingBytes = arrayOfInt[0];
              trailingBytes = arrayOfInt[1];
            }
            else
            {
              leadingBytes = 0;
            }
            // Only the image part is written, dropping leadingBytes from the front and
            // trailingBytes from the end; with no bounds found both stay 0 and the whole array is
            // written.
            localFileOutputStream.write(arrayOfByte, leadingBytes, arrayOfByte.length - leadingBytes - trailingBytes);
            localFileOutputStream.close();
          }
        }
        catch (IOException localIOException) {}
        System.currentTimeMillis();
      }
      else
      {
        StatsReporter.reportMineClick("is_al_fail");
      }
      String localSongTitle = StringUtils.isEmpty(localTitle) ? "" : localTitle;
      String localSongArtist = StringUtils.isEmpty(localArtist) ? "" : localArtist;
      // Without album metadata the parent folder name is used
      localMusicItem.setAlbumName(StringUtils.isEmpty(localAlbum) ? paramFile.getParent() != null ? FileUtils.getFileNameWithoutExtension(paramFile.getParent()) : "" : localAlbum);
      localMusicItem.setArtist(localSongArtist);
      localMusicItem.setTitle(localSongTitle);
      localMusicItem.setFilepath(paramFile.getAbsolutePath());
      // Added time is the file's modification time in whole seconds; for example, 90500 ms gives
      // 90.
      localMusicItem.setAddedTime(paramFile.lastModified() / 1000L);
      MusicDao.insertSong(localMusicItem);
      this.hasChanges = true;
      this.addedCount += 1;
    }
    System.currentTimeMillis();
  }
  
  /**
   * Failures on release are ignored because the retriever is discarded either way.
   */
  private static void releaseRetriever(MediaMetadataRetriever paramRetriever)
  {
    try
    {
      paramRetriever.release();
    }
    catch (Exception localException) {}
  }
}
