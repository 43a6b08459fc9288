/*
 * One SearchManager holds a single Handler and a single reusable SearchTask; search fills in the
 * task and posts it, replacing any request still queued. The task calls searchSync, which builds
 * the URL from the type's format, fetches the text and parses it into the result bean matching the
 * type. With no network, or an empty response, the posted event carries a null result. release
 * only drops the shared instance; the handler and task belong to that instance.
 */
package com.bribeza.music.image.loader;

import android.os.Handler;

import com.bribeza.base.data.struct.bean.StructBean;
import com.bribeza.base.http.HttpHelper;
import com.bribeza.base.http.NetworkUtils;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.ExceptionUtils;
import com.bribeza.base.util.StringUtils;
import com.bribeza.base.util.TaskScheduler;
import com.bribeza.music.SearchType;
import com.bribeza.music.model.chart.item.AlbumList;
import com.bribeza.music.model.chart.item.ArtistList;
import com.bribeza.music.model.chart.item.MusicList;
import com.bribeza.music.model.chart.item.SearchAlbumResult;
import com.bribeza.music.model.chart.item.SearchArtistResult;
import com.bribeza.music.model.chart.item.SearchSongResult;
import com.bribeza.music.network.request.SearchResultEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Process-wide entry point for online searches. Requests run on the network looper, and each
 * result comes back as a SearchResultEvent.
 */
public class SearchManager {
    private static SearchManager instance;
    private static final String TAG = SearchManager.class.getSimpleName();
    private Handler handler;
    private SearchTask searchTask;

    private SearchManager() {
    }

    public static synchronized SearchManager getInstance() {
        if (instance == null) {
            instance = new SearchManager();
        }
        return instance;
    }

    public static void release() {
        if (instance != null) {
            instance = null;
        }
    }

    public final void search(SearchType searchType, String query, int pageSize, int pageIndex) {
        if (this.handler == null) {
            // The handler is created on first use and bound to the scheduler's worker looper, so
            // the fetch never runs on the caller's thread.
            this.handler = new Handler(TaskScheduler.getWorkerLooper());
        }
        if (this.searchTask == null) {
            this.searchTask = new SearchTask(this);
        }
        if (NetworkUtils.isNetworkAvailable()) {
            // Because the same task object is reposted, removing it first drops a request queued
            // but not yet started, so only the latest search runs.
            this.handler.removeCallbacks(this.searchTask);
            // pageSize goes into setPage and pageIndex into setPageSize; SearchTask.run passes
            // them back to searchSync in the opposite slots, so searchSync receives the original
            // pageSize and pageIndex.
            this.searchTask.setType(searchType).setQuery(query).setPage(pageSize).setPageSize(pageIndex);
            this.handler.post(this.searchTask);
            return;
        }
        // Without a connection an empty result is reported right away
        EventBusHelper.postEventSafely(new SearchResultEvent(null, searchType, query));
    }

    public static StructBean searchSync(SearchType type, String query, int pageSize, int pageIndex) {
        // Zero is accepted for both numbers; an empty query, a null type or a negative number
        // returns null without any request.
        if (StringUtils.isEmpty(query) || pageSize < 0 || pageIndex < 0 || type == null) {
            return null;
        }
        String url = buildSearchUrl(type, query, pageIndex, pageSize);
        StructBean result = null;
        String resultStr = HttpHelper.fetchText(url, 10000);
        // An empty or missing response leaves the result null, and the caller still posts an event
        // with it.
        if (!StringUtils.isEmpty(resultStr)) {
            switch (type) {
                case SONG:
                    result = new MusicList();
                    break;
                case ALBUM:
                    result = new AlbumList();
                    break;
                case ARTIST:
                    result = new ArtistList();
                    break;
                case SONG_EXACT:
                    result = new SearchSongResult();
                    break;
                case ALBUM_EXACT:
                    result = new SearchAlbumResult();
                    break;
                case ARTIST_EXACT:
                    result = new SearchArtistResult();
                    break;
            }
            result.parse(resultStr);
        }
        return result;
    }

    private static String buildSearchUrl(SearchType type, String query, int pageIndex, int pageSize) {
        try {
            // URLEncoder turns spaces into "+", which is replaced by "%20", so "a b&c" becomes
            // "a%20b%26c"; UTF-8 is always supported in Java, so the catch leaves the query
            // unencoded only in theory.
            query = URLEncoder.encode(query, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException ex) {
            ExceptionUtils.logException(ex);
        }
        // The type's format receives category, subtype, encoded query, page index and page size in
        // that order.
        return String.format(type.getFormat(), type.getCategory(), type.getSubtype(), query, Integer.valueOf(pageIndex), Integer.valueOf(pageSize));
    }
}
