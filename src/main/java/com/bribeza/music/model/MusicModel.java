/*
 * Gives the screens one place for playback. Song items are built here from catalogue songs, JSON
 * or a bare URL, and kept in named MusicItemLists in a map. setQueue copies songs into a list and
 * marks it current, while reloadQueue and onStart pull the player's own playQueue back into the
 * lists. Lifecycle calls are passed on to the PlaybackClient. albumArtSize is static and stays 0
 * until init() runs.
 */
package com.bribeza.music.model;

import com.bribeza.base.util.ScreenUtil;
import com.bribeza.base.util.StringUtils;
import com.bribeza.framework.Lifecycle;
import com.bribeza.music.model.chart.item.NormalizedMusic;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.model.playlist.MusicItemList;
import com.bribeza.music.service.playback.PlaybackClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Playback as the screens see it: owns the PlaybackClient that drives PlaybackService, and keeps
 * the named song lists ("local", "online") the player plays from. The list last handed over with
 * setQueue is the current one. The lifecycle is passed on to the player, which saves its queue
 * through DataStore when the app stops and restores it when it starts.
 */
public final class MusicModel implements Lifecycle {
    private static int albumArtSize;

    private final PlaybackClient player = new PlaybackClient();
    /**
     * Keys are list names. A list is created by its first getQueue and is never removed from the
     * map.
     */
    private final HashMap queues = new HashMap();
    /**
     * Names the current list; it is "local" until setQueue names another.
     */
    private String currentListName = "local";

    /**
     * Takes the screen size, which is known once the activity has been measured.
     */
    public static void init() {
        // The shorter screen edge, so a square art image fits in either orientation.
        albumArtSize = Math.min(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
    }

    /**
     * Edge in pixels that the full player's album art is decoded to.
     */
    public static int getAlbumArtSize() {
        return albumArtSize;
    }

    /**
     * A song the web pages hand over for download, in the catalogue's JSON form.
     */
    public static MusicItem fromJson(JSONObject json) {
        NormalizedMusic music = new NormalizedMusic();
        // parse must succeed on the JSON text; a null object or a failed parse gives null.
        return json != null && music.parse(json.toString()) ? fromOnlineSong(music) : null;
    }

    public static MusicItem fromOnlineSong(NormalizedMusic music) {
        if (music == null) {
            return null;
        }
        MusicItem item = new MusicItem();
        item.setMusicId(music.getId());
        item.setTitle(music.getSongName());
        item.setArtist(music.getSinger());
        item.setAlbumName(music.getAlbum());
        item.setAlbumId(music.getAlbumId());
        // getImg480Url is preferred, with the album image as the fallback when it is empty or
        // null.
        item.setAlbumArt(StringUtils.isNotEmpty(music.getImg480Url()) ? music.getImg480Url() : music.getAlbumImg());
        item.setLanguage(music.getLanguage());
        return item;
    }

    /**
     * A song known only by its title and file URL; the URL is its id as well.
     */
    public static MusicItem createItem(String title, String url) {
        MusicItem item = new MusicItem();
        item.setTitle(title);
        item.setMusicId(url);
        item.setDownloadUrl(url);
        return item;
    }

    public final PlaybackClient getPlayback() {
        return player;
    }

    /**
     * The named list, created empty on first use.
     */
    public final MusicItemList getQueue(String name) {
        MusicItemList queue = (MusicItemList) queues.get(name);
        if (queue == null) {
            queue = new MusicItemList();
            queues.put(name, queue);
        }
        return queue;
    }

    public final String getCurrentListName() {
        return currentListName;
    }

    /**
     * Stores a copy of the songs as the named list, which becomes the current one.
     */
    public final void setQueue(ArrayList songs, String name) {
        // A null songs list stores an empty list. The copy keeps the caller's later changes out of
        // the stored list.
        getQueue(name).setItems(songs == null ? new ArrayList() : new ArrayList(songs));
        currentListName = name;
    }

    /**
     * Adds the song to the named list unless it is there already; gives its index in the list.
     */
    public final int addSong(MusicItem song, String name) {
        MusicItemList queue = getQueue(name);
        ArrayList items = queue.getItems();
        // indexOf uses MusicItem equality, so a song equal to one already present gives that one's
        // index. Example: a new song added to a list of 3 is appended and gives 3.
        int index = items.indexOf(song);
        if (index == -1) {
            items.add(song);
            queue.setItems(items);
            index = items.size() - 1;
        }
        return index;
    }

    /**
     * songs must not be null. Duplicates are skipped one by one by addSong.
     */
    public final void addSongs(ArrayList songs, String name) {
        for (Object song : songs) {
            addSong((MusicItem) song, name);
        }
    }

    /**
     * Drops the song at this path from every list and from the player's saved queue, after its
     * file was deleted.
     */
    public final void removeSong(String path) {
        if (StringUtils.isEmpty(path)) {
            return;
        }
        // Every named list is checked, not only the current one.
        Iterator it = queues.values().iterator();
        while (it.hasNext()) {
            removeFrom((MusicItemList) it.next(), path);
        }
        // The player's queue is separate from the named lists and is cleaned the same way.
        removeFrom(player.playQueue, path);
    }

    private static void removeFrom(MusicItemList queue, String path) {
        ArrayList items = queue.getItems();
        Iterator it = items.iterator();
        boolean changed = false;
        // Removal goes through the iterator so the list can change while it is walked. Items are
        // matched by file path, so items with no path always stay.
        while (it.hasNext()) {
            if (path.equals(((MusicItem) it.next()).getFilepath())) {
                it.remove();
                changed = true;
            }
        }
        // setItems is called only when something was removed.
        if (changed) {
            queue.setItems(items);
        }
    }

    /**
     * The library's songs become the "local" list when that has nothing yet.
     */
    public final void setLocalSongs(ArrayList songs) {
        // Only an empty "local" list is filled, so a list already set by onStart or setQueue is
        // kept.
        if (songs != null && getQueue("local").getItems().isEmpty()) {
            getQueue("local").setItems(new ArrayList(songs));
        }
    }

    /**
     * The current list takes the player's queue again.
     */
    public final void reloadQueue() {
        // Unlike setQueue, this makes no copy of the player's items.
        getQueue(currentListName).setItems(player.playQueue.getItems());
    }

    public final int getEqualizerPreset() {
        return player.equalizer;
    }

    /**
     * The equalizer preset a first install starts with.
     */
    public final void applyStartupMode(int mode) {
        player.setEqualizer(mode);
    }

    /**
     * The player restores its queue here; a "local" list not set yet starts as that queue.
     */
    @Override
    public final void onStart() {
        // The player restores its queue first; checking "local" before this would seed it from an
        // empty queue.
        player.onStart();
        if (getQueue("local").getItems().isEmpty()) {
            getQueue("local").setItems(player.playQueue.getItems());
        }
    }

    @Override
    public final void onStop() {
        player.onStop();
    }

    @Override
    public final void onPause() {
        player.onPause();
    }

    @Override
    public final void onResume() {
        player.onResume();
    }

    @Override
    public final void onDestroy() {
        player.onDestroy();
    }
}
