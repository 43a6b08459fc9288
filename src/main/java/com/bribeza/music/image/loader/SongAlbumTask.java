/*
 * Looks up recommended albums for a song and hands them to a PlayerDetailFragment. run() resolves
 * the song from its file path, takes an online album id either from the stored album or from an
 * exact song search, then fetches LIKE_ALBUM recommendations through OnlineListLoader.fetchSync.
 * SongAlbumLoader clears the shared pending flag to call off a superseded fetch.
 */
package com.bribeza.music.image.loader;

import com.bribeza.base.data.struct.bean.StructBean;
import com.bribeza.base.util.TaskScheduler;
import com.bribeza.music.SearchType;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.model.chart.item.AlbumList;
import com.bribeza.music.model.chart.item.Music;
import com.bribeza.music.model.chart.item.SearchSongResult;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.view.player.PlayerDetailFragment;
import com.bribeza.remoteconfig.RemoteConfigLoader;

import java.util.List;

final class SongAlbumTask implements Runnable {
    final SongAlbumLoader owner;
    boolean pending;
    String songName;
    PlayerDetailFragment player;

    SongAlbumTask(SongAlbumLoader loader) {
        this.owner = loader;
        pending = false;
    }

    @Override
    public void run() {
        List albumList = null;
        // pending is set when the run starts. If loadAlbumFor clears it before the fetch, neither
        // the fetch nor the delivery happens.
        pending = true;
        String name = songName;
        PlayerDetailFragment target = player;
        MusicItem song = MusicDao.findSongByPath(name);
        // No matching song means nothing is delivered, so the fragment keeps its previous list.
        if (song != null) {
            String albumId = null;
            // A stored online album id (the song info's webId; albumId is the library's own) is
            // used when it is not empty. Otherwise the first exact song search hit supplies it.
            if (song.getAlbumItem() != null && com.bribeza.base.util.StringUtils.isNotEmpty(song.getAlbumItem().webId)) {
                albumId = song.getAlbumItem().webId;
            } else {
                // fetch from server
                String key = com.bribeza.base.util.FileUtils.getFileNameWithoutExtension(song.getFilepath());
                SearchManager.getInstance();
                // The file name without its extension is the key for an exact song search; only
                // the first hit is used.
                StructBean result = SearchManager.searchSync(SearchType.SONG_EXACT, key, 1, 1);
                if (result != null && result instanceof SearchSongResult) {
                    SearchSongResult songResult = (SearchSongResult) result;
                    if (songResult.getData() != null && songResult.getData().getSongs() != null && !songResult.getData().getSongs().isEmpty()) {
                        final Music exactSong = (Music) songResult.getData().getSongs().get(0);
                        albumId = exactSong.getAlbumId();
                    }
                }
            }
            // A missing id, or isGoogleHomeUrl() returning true, delivers null instead of leaving
            // the list untouched.
            if (com.bribeza.base.util.StringUtils.isEmpty(albumId) || RemoteConfigLoader.isGoogleHomeUrl()) {
                deliver(null, target);
            } else if (pending) {
                OnlineListLoader.getInstance();
                StructBean callback = OnlineListLoader.fetchSync(ListRequest.LIKE_ALBUM, albumId);
                // A null response or any type other than AlbumList delivers a null list.
                if (callback != null && callback instanceof AlbumList)
                {
                    albumList = ((AlbumList) callback).getAlbums();
                }
                deliver(albumList, target);
            }
        }
    }

    /**
     * target is the fragment snapshot taken at the start of the run, so a later loadAlbumFor with
     * another fragment cannot redirect this result.
     */
    private void deliver(final List list, final PlayerDetailFragment target) {
        TaskScheduler.post(2, new Runnable() {
            @Override
            public void run() {
                target.setRecommendList(list);
            }
        });
    }
}
