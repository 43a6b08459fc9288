/*
 * Fills in cover art for albums whose stored cover path is empty or names a missing file, using
 * the embedded picture of one of the album's songs. execute lists such albums and queries each
 * one's songs by album id. It stops at the first song whose picture is exported, records the path
 * on the album, and updates both the media store and the music database. If any album changed, it
 * broadcasts a data-changed intent once. exportAlbumartTo is public and writes a song's embedded
 * picture to a given file on its own.
 */
package com.bribeza.music.service.local;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.ExceptionUtils;
import com.bribeza.base.util.FileUtils;
import com.bribeza.base.util.ImageUtil;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.platform.StoragePaths;
import com.bribeza.music.database.MediaStoreQuery;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.model.DownloadManager;
import com.bribeza.music.model.library.item.AlbumItem;
import com.bribeza.music.model.playlist.MusicItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpdateAlbumartTask extends LocalTask {


    private static final String logTag = UpdateAlbumartTask.class.getSimpleName();

    private static final String logFile = StoragePaths.peekInstance().getAlbumArtImportDir() + "UpdateAlbumTask.log";

    UpdateAlbumartTask() {
        super("UpdateAlbumartTask");
        // Marked exclusive so the runner calls execute inline and treats the task as finished when
        // it returns.
        this.exclusive = true;
    }

    @Override
    public final void execute() {
        boolean updated = false;
        List<AlbumItem> albumsWithEmptyArt = findAlbumsWithEmptyArt();
        if (albumsWithEmptyArt != null && albumsWithEmptyArt.size() > 0) {
            for(AlbumItem albumItem : albumsWithEmptyArt) {

                // Reported once per album lacking art, before its songs are checked, so albums
                // with no songs are counted too.
                StatsReporter.reportMineClick("empty_album");
                List<MusicItem> musicItems = findSongsOfAlbum(albumItem);
                // Null means the song cursor could not be obtained; in that case, or with no
                // songs, the album stays without art.
                if (musicItems == null || musicItems.size() == 0) {
                    continue;
                }

                for(MusicItem music : musicItems) {
                    // 从MusicItem文件中获取AlbumArt
                    String dest = StoragePaths.peekInstance().getAlbumArtImportDir() + DownloadManager.getImageFileName(music);
                    // Songs are tried in cursor order; the first successful export wins and the
                    // break skips the rest.
                    boolean result = exportAlbumartTo(music, dest);
                    if (result) {
                        albumItem.coverPath = dest;
                        albumItem.coverId3 = dest;
                        int[] imageSize = ImageUtil.getImageSize(dest);
                        // Only images at least 400 pixels in both dimensions count as high
                        // quality; for example 500x300 fails on height and leaves coverHqPath
                        // unchanged.
                        if (imageSize != null && imageSize[0] >= 400 && imageSize[1] >= 400) {
                            albumItem.coverHqPath = dest;
                        }
                        MediaStoreQuery.updateAlbumArt(AppContext.context, music, dest);
                        MusicDao.updateAlbum(albumItem);
                        updated = true;
                        break;
                    }
                }
            }
        }
        
        // A single broadcast is sent after all albums are processed, not one per album.
        if (updated) {
            LocalBroadcastManager.getInstance(AppContext.appContext).sendBroadcast(new Intent("ACTION_DB_DATA_CHANGED"));
        }
        
    }

    /**
     * Returns null when the album cursor is null; otherwise it returns a possibly empty list,
     * which execute treats the same as null.
     */
    private static List<AlbumItem> findAlbumsWithEmptyArt() {
        ArrayList<AlbumItem> retList = null;
        Cursor cursor = MusicDao.queryAlbums();
        if (cursor != null) {
            retList = new ArrayList<AlbumItem>(cursor.getCount());

            while(cursor.moveToNext()) {
                AlbumItem albumItem = MusicDao.albumFromCursor(cursor);

                // An album counts as missing art when coverPath is empty or names a file that no
                // longer exists.
                if (com.bribeza.base.util.StringUtils.isEmpty(albumItem.coverPath) || !FileUtils.fileExists(albumItem.coverPath)) {
                    retList.add(albumItem);
                }
            }
            cursor.close();
        }
        return retList;
    }

    private static List<MusicItem> findSongsOfAlbum(AlbumItem item) {
        ArrayList<MusicItem> retList = null;
        // Selects songs whose MediaStore album id equals the album's albumId, passed as a bound
        // argument.
        Cursor cursor = MusicDao.querySongs(MediaStore.Audio.Media.ALBUM_ID + "=?", new String[] {item.albumId});
        if (cursor != null) {
            retList = new ArrayList<MusicItem>(cursor.getCount());

            while(cursor.moveToNext()) {
                MusicItem music = MusicDao.songFromCursor(cursor);
                retList.add(music);
            }
            cursor.close();
        }
        return retList;
    }

    /**
     * Returns true when the destination already holds a non-empty file or the trimmed picture
     * bytes are written. It returns false on missing inputs, a missing source file, no embedded
     * picture, or any exception, which is logged.
     */
    public static boolean exportAlbumartTo(MusicItem from, String path) {
        if (from == null || com.bribeza.base.util.StringUtils.isEmpty(from.getFilepath()) || com.bribeza.base.util.StringUtils.isEmpty(path)) {
            return false;
        }

        if (!FileUtils.fileExists(from.getFilepath())) {
            return false;
        }
        
        try {
            MediaMetadataRetriever mmdr = new MediaMetadataRetriever();
            mmdr.setDataSource(from.getFilepath());
            byte[] imageData = mmdr.getEmbeddedPicture();
            mmdr.release();
            if (imageData != null && imageData.length > 0) {
                File outputFile = new File(path);
                if (outputFile.exists()) {
                    // A non-empty file at the destination is kept as it is
                    if(outputFile.length() != 0){
                        return true;
                    }else{
                        // An empty leftover file is deleted so that it is recreated and written
                        // below.
                        outputFile.delete();
                    }
                }
                FileUtils.createFile(path);

                StatsReporter.reportMineClick("up_al");
                // 在写入图像文件以前，检查图像数据中是否有一些空位置，如果有的话，移除
                int[] boundsOfImage = ImageBoundsFinder.findImageBounds(imageData);
                int offset = 0;
                int trim = 0;
                // Without bounds the whole array is written. For example, 1000 bytes with bounds
                // {10, 5} writes 985 bytes starting at index 10.
                if (boundsOfImage != null) {
                    offset = boundsOfImage[0];
                    trim = boundsOfImage[1];
                }
                return FileUtils.writeBytesToFile(outputFile, imageData, offset, imageData.length - offset - trim);

            } else {
                StatsReporter.reportMineClick("up_al_fail");
            }
        } catch(Exception e) {

            ExceptionUtils.logError(e);
        }
        return false;
    }

}
