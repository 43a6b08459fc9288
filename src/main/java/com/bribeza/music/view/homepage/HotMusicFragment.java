/*
 * Builds the library pager and marks each page as shown once its tab is reached: showPage sets the
 * adapter's pageCreated flag for the position and then asks the adapter for that page. The
 * starting tab is marked before setAdapter, so its flag is already set when the pager first builds
 * it. The album and playlist pages are reached through the adapter's fields.
 */
package com.bribeza.music.view.homepage;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribeza.base.util.EventBusHelper;
import com.bribeza.music.gp.R;
import com.bribeza.music.network.event.ErrorEvent;
import com.bribeza.music.network.event.VolumeEvent;
import com.bribeza.music.view.NaviBarHost;
import com.bribeza.music.view.StatusBarHolder;
import com.bribeza.music.view.TabbedBaseFragment;
import com.bribeza.music.view.ViewPagerProvider;

/**
 * The music library: album lists, playlists and the top page, one tab each. A page's content is
 * shown once its tab has been selected. The "index" argument is the tab to open on. Leaving the
 * screen posts VolumeEvent, which pops the web view screen it runs under.
 */
public final class HotMusicFragment extends TabbedBaseFragment implements StatusBarHolder, NaviBarHost, ViewPagerProvider {
    private ViewPager viewPager;
    private HomepagePagerAdapter pagerAdapter;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewPager = (ViewPager) inflater.inflate(R.layout.fragment_pager, null);
        pagerAdapter = new HomepagePagerAdapter(getChildFragmentManager());
        // Without arguments or without an index entry, the screen opens on tab 0.
        int index = getArguments() != null ? getArguments().getInt("index", 0) : 0;
        showPage(index);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);
        // false skips the scroll animation, so the pager opens directly on the tab.
        viewPager.setCurrentItem(index, false);
        // Added after the initial setCurrentItem, so that jump does not call onPageSelected; the
        // showPage(index) call above covers it.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        return viewPager;
    }

    final void showPage(int position) {
        // A position outside pageCreated throws ArrayIndexOutOfBoundsException.
        pagerAdapter.pageCreated[position] = true;
        // getItem applies the flag to the page it returns.
        pagerAdapter.getItem(position);
    }

    @Override
    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void attachNaviBar(View naviBar) {
        naviBar.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBusHelper.postEvent(new ErrorEvent());
            }
        });
        ((TextView) naviBar.findViewById(R.id.local_secondary_title)).setText(R.string.navi_hot_music);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusHelper.postEvent(new VolumeEvent());
    }

    /**
     * Both getters return null until createContentView has run.
     */
    public final AlbumListFragment getAlbumFragment() {
        return pagerAdapter != null ? pagerAdapter.albumFragment : null;
    }

    public final HomepagePlaylistFragment getPlaylistFragment() {
        return pagerAdapter != null ? pagerAdapter.playlistFragment : null;
    }
}
