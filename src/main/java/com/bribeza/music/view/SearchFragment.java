/*
 * Drives the search screen from three sources: a keyword given to the constructor, text submitted
 * from the navigation bar's box, and a tapped hot keyword. All three end in refresh, which hides
 * the hot list, opens a tab and has every result tab search. The result tabs are SearchHost fields
 * filled by SearchResultPagerAdapter, and refresh relies on them being built. Without a starting
 * keyword, SeekEvent asks for hot keywords, which come back through showHotList.
 */
package com.bribeza.music.view;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bribeza.base.data.struct.bean.StructBean;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StringUtils;
import com.bribeza.music.SearchType;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.chart.item.Keyword;
import com.bribeza.music.model.chart.item.SearchAlbumResult;
import com.bribeza.music.model.chart.item.SearchArtistResult;
import com.bribeza.music.model.chart.item.SearchSongResult;
import com.bribeza.music.model.chart.item.SearchSongResultData;
import com.bribeza.music.network.event.CloseEvent;
import com.bribeza.music.network.event.ErrorEvent;
import com.bribeza.music.network.event.SeekEvent;

import java.util.ArrayList;

/**
 * The online search screen: a search box, the hot keywords until a search runs, then the song,
 * album and artist result tabs. Each tab asks for its pages itself; the answers come back through
 * startSearch. Leaving the screen posts CloseEvent, which pops the library screen.
 */
public final class SearchFragment extends SearchHost implements StatusBarHolder, NaviBarHost, ViewPagerProvider {
    /**
     * The tab refresh opens; a null type from the constructor or updateSearch keeps the previous
     * one.
     */
    private SearchType searchType = SearchType.SONG_EXACT;
    /**
     * The query refresh sends; null or empty means no search runs.
     */
    private String keyword;
    private ViewPager viewPager;
    private ListView hotList;
    private EditText searchEdit;
    /**
     * Backing list of hotAdapter; it is cleared and refilled in place, so the adapter keeps the
     * same list.
     */
    private final ArrayList<String> hotKeywords = new ArrayList<String>();
    private ArrayAdapter<String> hotAdapter;

    /**
     * Android recreates fragments through a no-argument constructor; this form searches nothing
     * and shows hot keywords.
     */
    public SearchFragment() {
    }

    /**
     * The keyword is searched in onViewCreated, and a null type keeps SONG_EXACT.
     */
    public SearchFragment(SearchType searchType, String keyword) {
        if (searchType != null) {
            this.searchType = searchType;
        }
        this.keyword = keyword;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.search_bar;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, null);
        viewPager = (ViewPager) view.findViewById(R.id.search_viewpager);
        viewPager.setAdapter(new SearchResultPagerAdapter(this, getChildFragmentManager()));
        // A limit of 2 keeps all three tabs alive, so each keeps its results while another is
        // shown.
        viewPager.setOffscreenPageLimit(2);
        hotList = (ListView) view.findViewById(R.id.search_hot_list);
        hotAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, hotKeywords);
        hotList.setAdapter(hotAdapter);
        hotList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A tapped keyword always searches as SONG_EXACT and so opens the song tab.
                updateSearch(SearchType.SONG_EXACT, hotKeywords.get(position));
            }
        });
        return view;
    }

    @Override
    public void attachNaviBar(View naviBar) {
        naviBar.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBusHelper.postEvent(new ErrorEvent());
            }
        });
        searchEdit = (EditText) naviBar.findViewById(R.id.search_edit);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action runs the search with the trimmed text and the current type;
                // returning true consumes the action.
                keyword = v.getText().toString().trim();
                refresh();
                return true;
            }
        });
    }

    @Override
    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A keyword from the constructor opens straight on results.
        if (StringUtils.isNotEmpty(keyword)) {
            updateSearch(searchType, keyword);
        } else {
            // Asks the library screen for hot keywords; they arrive through showHotList.
            EventBusHelper.postEvent(new SeekEvent());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusHelper.postEvent(new CloseEvent());
    }

    /**
     * Shows the keyword in the box, opens the tab of the type and searches every tab for it.
     */
    public final void updateSearch(SearchType searchType, String keyword) {
        if (searchType != null) {
            this.searchType = searchType;
        }
        this.keyword = keyword;
        if (searchEdit != null) {
            // setText does not fire the editor action, so refresh runs only once.
            searchEdit.setText(keyword);
        }
        refresh();
    }

    /**
     * Runs the current keyword again on every tab; does nothing without a keyword or a view.
     */
    public final void refresh() {
        if (StringUtils.isEmpty(keyword) || viewPager == null) {
            return;
        }
        hotList.setVisibility(View.GONE);
        // Tabs are song, album, artist: the plain and exact types of each share one tab.
        viewPager.setCurrentItem(searchType.ordinal() % 3);
        songFragment.search(keyword);
        albumFragment.search(keyword);
        artistFragment.search(keyword);
    }

    /**
     * Hands one page of results to the tab of its type. A null result (no network, nothing found)
     * ends that tab's loading.
     */
    public final void startSearch(SearchType searchType, String keyword, StructBean result) {
        if (searchType == null || songFragment == null) {
            return;
        }
        // Only the three exact types are handled; a page of any other type is dropped.
        switch (searchType) {
            case SONG_EXACT:
                // A result of the wrong class counts as null, so the tab ends its loading instead
                // of throwing.
                SearchSongResultData data = result instanceof SearchSongResult ? ((SearchSongResult) result).getData() : null;
                songFragment.showResults(keyword, data != null ? data.getSongs() : null,
                        data != null ? data.getExactAlbum() : null, data != null ? data.getExactArtist() : null);
                break;
            case ALBUM_EXACT:
                albumFragment.showResults(keyword, result instanceof SearchAlbumResult ? ((SearchAlbumResult) result).getData() : null, null, null);
                break;
            case ARTIST_EXACT:
                artistFragment.showResults(keyword, result instanceof SearchArtistResult ? ((SearchArtistResult) result).getData() : null, null, null);
                break;
            default:
                break;
        }
    }

    /**
     * Lists the hot keywords; tapping one searches for it.
     */
    public final void showHotList(ArrayList items) {
        if (items == null || hotAdapter == null) {
            return;
        }
        hotKeywords.clear();
        for (Object item : items) {
            // Keyword objects give their text and any other item its String.valueOf form, so a
            // null item shows as "null".
            hotKeywords.add(item instanceof Keyword ? ((Keyword) item).getKeyword() : String.valueOf(item));
        }
        hotAdapter.notifyDataSetChanged();
    }
}
