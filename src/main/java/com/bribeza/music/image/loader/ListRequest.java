/*
 * Each constant pairs a URL format string with a parser that turns the fetched response text into
 * a StructBean. OnlineListLoader.fetchSync fills the %s slots with String.format and passes the
 * response to request. ALBUM, LIKE_ALBUM, PLAYLIST and LIKE_PLAYLIST take one argument and ARTIST
 * takes three; TOP_MUSIC and TOP_ALBUM parse any input to null.
 */
package com.bribeza.music.image.loader;

import com.bribeza.base.data.struct.bean.StructBean;
import com.bribeza.base.util.StringUtils;
import com.bribeza.music.model.chart.item.AlbumList;
import com.bribeza.music.model.chart.item.MusicList;
import com.bribeza.music.model.chart.item.NormalizedMusic;
import com.bribeza.music.model.chart.item.PlaylistList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public enum ListRequest {
    ALBUM("http://api.example/napi/3/classes/in_music/search?"
            + "_app_id=YOUR_APP_ID&"
            + "_objects=albumId:\"%s\"&_page=1&_size=100&_sort=downloadCount:desc,id:asc&_max_age=300"
            + "&_fetch=1") {
        @Override
        public final StructBean request(final String listContent) {
            MusicList result = new MusicList();
            result.parse(listContent);
            // If the parse yields no song list, the result is returned as parsed.
            if (result.getMusics() != null) {
                ArrayList<NormalizedMusic> list = result.getMusics();
                if (list != null && list.size() != 0) {
                    // Keeps the first song for each case-insensitive name and drops later ones,
                    // preserving order: Love, love, Rain becomes Love, Rain. Null items are
                    // skipped, and a null name counts as the empty name, so all nameless songs
                    // collapse to one.
                    HashMap<String, NormalizedMusic> map = new HashMap<String, NormalizedMusic>();
                    ArrayList<NormalizedMusic> uniqueList = new ArrayList<NormalizedMusic>();
                    for (NormalizedMusic item : list) {
                        if (item == null) {
                            continue;
                        }
                        String singName = StringUtils.nullToEmpty(item.getSongName()).toLowerCase();
                        if (map.get(singName) == null) {
                            map.put(singName,item);
                            uniqueList.add(item);
                        }
                    }
                    list = uniqueList;
                }
                // This also runs for an empty list, which is simply written back.
                result.setMusics(list);
            }
            return result;
        }
    },

    LIKE_ALBUM("http://api.example/napi/3/classes/in_album/categories/rec/lists/%s?"
            + "_app_id=YOUR_APP_ID" + "&_page=1" + "&_size=5&_fetch=1") {
        @Override
        public final StructBean request(String listContent) {
            AlbumList result = new AlbumList();
            result.parse(listContent);
            return result;
        }
    },

    /**
     * Arguments fill the slots in order: singer, page, size. With fewer than three, String.format
     * throws MissingFormatArgumentException.
     */
    ARTIST("http://api.example/napi/3/classes/in_album/search?"
            + "_app_id=YOUR_APP_ID&"
            + "_objects=singer:(%s)&_page=%s&_size=%s&_sort=downloadCount:desc,id:asc&_max_age=300&_"
            + "fetch=1") {
        @Override
        public final StructBean request(String listContent) {
            AlbumList result = new AlbumList();
            result.parse(listContent);
            return result;
        }
    },

    /**
     * OnlineListLoader.load returns early for this type and TOP_ALBUM.
     */
    TOP_MUSIC("invalid") {
        @Override
        public final StructBean request(String listContent) {
            return null;
        }
    },

    TOP_ALBUM("invalid") {
        @Override
        public final StructBean request(String listContent) {
            return null;
        }
    },

    PLAYLIST("http://api.example/napi/3/classes/in_music/categories/play_list/lists/%s?"
            + "_app_id=YOUR_APP_ID"
            + "&_page=1&_size=100&_sort=downloadCount:desc,id:asc&_max_age=300&_fetch=1") {
        @Override
        public final StructBean request(String listContent) {
            MusicList result = new MusicList();
            result.parse(listContent);
            return result;
        }
    },

    LIKE_PLAYLIST("http://api.example/napi/3/classes/in_play_list/categories/language/lists/%s?"
            + "_app_id=YOUR_APP_ID"
            + "&_page=1"
            + "&_size=50"
            + "&_max_age=300"
            + "&_fetch=1") {
        @Override
        public final StructBean request(final String listContent) {
            PlaylistList source = new PlaylistList();
            source.parse(listContent);

            PlaylistList result = new PlaylistList();
            result.setTitle(source.getTitle());
            result.setUpdateTime(source.getUpdateTime());

            // Draws without repetition: each chosen entry is removed from source so it cannot be
            // picked again. With 8 playlists the bound shrinks 8, 7, 6, 5, 4 over five draws, and
            // the result gets five distinct entries. With 1 to 5 playlists all are copied in
            // order; with 0 the result carries only the title and update time.
            List list;
            int max = 5;
            int total = source.getPlaylists().size();
            if (total > max) {
                list = result.getPlaylists();
                Random random = new Random();
                for (int i = 0; i < max; i++) {
                    int r = random.nextInt(source.getPlaylists().size());
                    list.add(source.getPlaylists().get(r));
                    source.getPlaylists().remove(r);
                }
            } else if (total > 0 && total <= max) {
                list = result.getPlaylists();
                list.addAll(source.getPlaylists());
            }
            return result;
        }
    };

    /**
     * Format template whose %s slots are filled by fetchSync.
     */
    final String url;

    ListRequest(String url) {
        this.url = url;
    }

    public final String getUrl() {
        return url;
    }

    /**
     * listContent is the raw response text; implementations may return null, as the TOP types do.
     */
    public abstract StructBean request(String listContent);
}
