/*
 * Keeps the home screen's chart lists and serves them from memory. load() fills the ChartCatalog's
 * four data groups from DataStore and sets loaded; onStop writes them back only after that, so a
 * store that was never read is not overwritten with empty lists. The find methods scan one group
 * by title while holding the catalog as a lock. handlePageRequest uses them to cut one page out of
 * a saved list and post it, or returns false so the caller fetches. The static helpers map chart
 * enums to titles and icons and build catalogue URLs.
 */
package com.bribeza.music.model;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StringUtils;
import com.bribeza.framework.DataStore;
import com.bribeza.framework.Lifecycle;
import com.bribeza.music.model.chart.AlbumChartName;
import com.bribeza.music.model.chart.ChartCatalog;
import com.bribeza.music.model.chart.ChartSection;
import com.bribeza.music.model.chart.ListKind;
import com.bribeza.music.model.chart.SongChartName;
import com.bribeza.music.model.chart.item.AlbumList;
import com.bribeza.music.model.chart.item.KeywordList;
import com.bribeza.music.model.chart.item.MusicList;
import com.bribeza.music.model.chart.item.PlaylistList;
import com.bribeza.music.network.event.SongQueueEvent;
import com.bribeza.music.network.query.SongSearchRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The online home data: the chart lists (album, song, playlist and keyword lists) kept in a
 * ChartCatalog under their titles, saved through DataStore under "home" when the app stops and
 * read back by load(). The static helpers build the list keys and the list URLs.
 */
public final class HomeDataModel implements Lifecycle {
    /**
     * Two %s slots, filled in order by listUrl with the catalogue class (such as in_music) and the
     * path.
     */
    private static final String LIST_URL = "http://api.example/napi/3/classes/%s/%s?_app_id=YOUR_APP_ID&_max_age=300";

    /**
     * Also the lock that every find method holds while it scans one of the catalog's lists.
     */
    public final ChartCatalog charts = new ChartCatalog();
    public final DataStore store = DataStore.create();
    /**
     * Set only by load(); onStop writes nothing until this is true.
     */
    private boolean loaded = false;

    public final boolean isLoaded() {
        return loaded;
    }

    /**
     * Reads the four saved list groups; a group never saved stays empty.
     */
    public final void load() {
        // onStop writes these same four names under "home", so the two sets of keys must stay in
        // step.
        store.read("home", "album", charts.getAlbumData());
        store.read("home", "music", charts.getMusicData());
        store.read("home", "playlist", charts.getPlaylistData());
        store.read("home", "keyword", charts.getKeywordData());
        loaded = true;
    }

    /**
     * Linear scan by exact title: the first match wins, so a later list with a duplicate title is
     * never returned. A null key matches nothing and gives null after the scan.
     */
    public final MusicList findMusicList(String key) {
        synchronized (charts) {
            for (MusicList list : (List<MusicList>) charts.getMusicLists()) {
                if (key != null && key.equals(list.getTitle())) {
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * Same title scan as findMusicList, over the album lists; findPlaylist and findKeyword do the
     * same for their groups.
     */
    public final AlbumList findAlbumList(String key) {
        synchronized (charts) {
            for (AlbumList list : (List<AlbumList>) charts.getAlbumLists()) {
                if (key != null && key.equals(list.getTitle())) {
                    return list;
                }
            }
        }
        return null;
    }

    public final PlaylistList findPlaylist(String key) {
        synchronized (charts) {
            for (PlaylistList list : (List<PlaylistList>) charts.getPlaylistLists()) {
                if (key != null && key.equals(list.getTitle())) {
                    return list;
                }
            }
        }
        return null;
    }

    public final KeywordList findKeyword(String key) {
        synchronized (charts) {
            for (KeywordList list : (List<KeywordList>) charts.getKeywordLists()) {
                if (key != null && key.equals(list.getTitle())) {
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * Answers a page request (obj list key, what ListKind, arg1 page from 1, position page size)
     * from the saved list when that holds the whole page, posting the page as a loaded chart
     * page. Returns false, posting nothing, when the page must be fetched.
     */
    public final boolean handlePageRequest(SongQueueEvent event) {
        String key = (String) event.obj;
        int page = event.arg1;
        int size = event.position;
        // Rejects anything that cannot name a page: an empty key, a page or size below 1, or a
        // what outside ListKind's ordinals. This check is what keeps values()[what] below in
        // range.
        if (StringUtils.isEmpty(key) || page <= 0 || size <= 0 || event.what < 0 || event.what >= ListKind.values().length) {
            return false;
        }
        ListKind kind = ListKind.values()[event.what];
        // Example: page 3 with size 20 covers indexes 40 up to 60, with 60 excluded.
        int from = (page - 1) * size;
        int to = from + size;
        Object result = null;
        // Only the album, MusicList and playlist kinds are cut here; any other kind takes default
        // and leaves result null.
        switch (kind) {
            case 专辑: {
                AlbumList saved = findAlbumList(key);
                // The saved list must reach the page's end. With 45 saved albums, page 3 of 20
                // needs 60, so it returns false and the whole page is fetched, even though 5 of
                // its items are held.
                if (saved != null && saved.getAlbums() != null && saved.getAlbums().size() >= to) {
                    AlbumList part = new AlbumList();
                    part.setTitle(key);
                    part.setUpdateTime(saved.getUpdateTime());
                    // subList is a view of the saved list; addAll copies its elements out into the
                    // new page list.
                    part.getAlbums().addAll(saved.getAlbums().subList(from, to));
                    result = part;
                }
                break;
            }
            case MusicList: {
                MusicList saved = findMusicList(key);
                if (saved != null && saved.getMusics() != null && saved.getMusics().size() >= to) {
                    MusicList part = new MusicList();
                    part.setTitle(key);
                    part.setUpdateTime(saved.getUpdateTime());
                    // Music pages get a new ArrayList through the setter instead of addAll; either
                    // way the page does not hold the subList view.
                    part.setMusics(new ArrayList(saved.getMusics().subList(from, to)));
                    result = part;
                }
                break;
            }
            case 播放列表: {
                PlaylistList saved = findPlaylist(key);
                if (saved != null && saved.getPlaylists() != null && saved.getPlaylists().size() >= to) {
                    PlaylistList part = new PlaylistList();
                    part.setTitle(key);
                    part.setUpdateTime(saved.getUpdateTime());
                    part.getPlaylists().addAll(saved.getPlaylists().subList(from, to));
                    result = part;
                }
                break;
            }
            default:
                break;
        }
        // A null result covers both a missing or too-short saved list and a kind not handled
        // above.
        if (result == null) {
            return false;
        }
        // Returning true tells the caller the page was answered from memory and needs no fetch.
        EventBusHelper.postEventQuietly(new SongSearchRequest((StructRecord) result, kind, key, page));
        return true;
    }

    /**
     * The title is found by the enum's ordinal, so each title array must list its charts in enum
     * order.
     */
    public static String keyOf(SongChartName chart) {
        return ChartCatalog.songChartTitles[chart.ordinal()];
    }

    public static String keyOf(AlbumChartName chart) {
        return ChartCatalog.albumChartTitles[chart.ordinal()];
    }

    public static String keyOf(ChartSection section) {
        return ChartCatalog.defaultTabs[section.ordinal()];
    }

    /**
     * The icon of a chart by its title, 0 for a title with no icon.
     */
    public static int indexOf(String title) {
        // Song titles are checked first, so a title found in both tables gets the song icon. A
        // null title matches nothing and gives 0.
        for (int i = 0; i < ChartCatalog.songChartTitles.length; i++) {
            if (ChartCatalog.songChartTitles[i].equals(title)) {
                return ChartCatalog.songChartIcons[i];
            }
        }
        // This loop is bounded by albumChartIcons.length while reading albumChartTitles at the
        // same index.
        for (int i = 0; i < ChartCatalog.albumChartIcons.length; i++) {
            if (ChartCatalog.albumChartTitles[i].equals(title)) {
                return ChartCatalog.albumChartIcons[i];
            }
        }
        return 0;
    }

    /**
     * The URLs of a song, album, playlist or keyword list at a catalogue path. Paging is added by
     * the caller that pages; full asks for the items themselves, not only their ids.
     */
    public static String musicUrl(String path, int page, int size, boolean full) {
        // page and size are accepted but never put into the URL, which depends only on path and
        // full.
        return listUrl("in_music", path, full);
    }

    public static String albumUrl(String path, int page, int size, boolean full) {
        return listUrl("in_album", path, full);
    }

    public static String playlistUrl(String path, int page, int size, boolean full) {
        return listUrl("in_play_list", path, full);
    }

    /**
     * Keyword lists are always asked for with their items.
     */
    public static String keywordUrl(String path) {
        return listUrl("in_keyword", path, true);
    }

    private static String listUrl(String kind, String path, boolean full) {
        // For example, kind "in_album", path p and full true fill both slots and then append
        // &_fetch=1.
        String url = String.format(LIST_URL, kind, path);
        return full ? url + "&_fetch=1" : url;
    }

    @Override
    public final void onStart() {
    }

    /**
     * The lists are saved whenever the app leaves the screen, once they have been read.
     */
    @Override
    public final void onStop() {
        // The write order mirrors load(), one write per group.
        if (loaded) {
            store.write("home", "album", charts.getAlbumData());
            store.write("home", "music", charts.getMusicData());
            store.write("home", "playlist", charts.getPlaylistData());
            store.write("home", "keyword", charts.getKeywordData());
        }
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void onDestroy() {
    }
}
