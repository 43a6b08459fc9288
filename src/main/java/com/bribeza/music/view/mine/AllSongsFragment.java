/*
 * Keeps exactly one tab page active. selectTab sets tabActive to true only at the selected
 * position and calls onTabActivated or onTabDeactivated on each page already built, while the
 * adapter records every page it builds in tabFragments. Page changes also go to
 * MinePageChangeListener. The two right navigation bar buttons share one listener that tells them
 * apart by view id.
 */
package com.bribeza.music.view.mine;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribeza.base.util.EventBusHelper;
import com.bribeza.music.gp.R;
import com.bribeza.music.network.event.ErrorEvent;
import com.bribeza.music.network.event.PageEvent;
import com.bribeza.music.network.event.ShowSearchEvent;
import com.bribeza.music.view.MediaListContract;
import com.bribeza.music.view.NaviBarHost;
import com.bribeza.music.view.StatusBarHolder;
import com.bribeza.music.view.TabbedBaseFragment;
import com.bribeza.music.view.ViewPagerProvider;

/**
 * The all-songs screen: one tab per MineTab. Only the selected tab is active, so the other pages
 * the pager keeps alive neither listen to their models nor reload.
 */
public final class AllSongsFragment extends TabbedBaseFragment implements MediaListContract,
        StatusBarHolder, NaviBarHost, ViewPagerProvider {
    /** Activation state per tab position, handed to each page the adapter builds. */
    final boolean[] tabActive = new boolean[MineTab.values().length];
    /** The last page built for each tab position. */
    final BaseSongFragment[] tabFragments = new BaseSongFragment[MineTab.values().length];
    MineTab currentTab = MineTab.values()[0];
    private ViewPager viewPager;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewPager = (ViewPager) inflater.inflate(R.layout.fragment_pager, null);
        // Runs before setAdapter, when getCurrentItem is 0 and no page is built, so it only sets
        // the flags the adapter hands out.
        selectTab(viewPager.getCurrentItem());
        viewPager.setAdapter(new MineFragmentAdapter(this, getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new MinePageChangeListener(this));
        // Listeners are called in the order they were added, so MinePageChangeListener sees a
        // change before selectTab runs.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        return viewPager;
    }

    final void selectTab(int position) {
        // Example with three tabs and position 1: the flags become false, true, false, pages 0 and
        // 2 get onTabDeactivated and page 1 gets onTabActivated, and a slot with no page only
        // keeps its flag.
        for (int i = 0; i < tabActive.length; i++) {
            tabActive[i] = i == position;
            BaseSongFragment fragment = tabFragments[i];
            if (fragment != null) {
                if (tabActive[i]) {
                    fragment.onTabActivated();
                } else {
                    fragment.onTabDeactivated();
                }
            }
        }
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
        ((TextView) naviBar.findViewById(R.id.local_secondary_title)).setText(R.string.all_songs);
        // The two right buttons: local search, and the multi-select manage screen of all songs.
        ImageView search = (ImageView) naviBar.findViewById(R.id.btn_local_menu);
        ImageView manage = (ImageView) naviBar.findViewById(R.id.close_btn);
        search.setImageResource(R.drawable.ic_search);
        manage.setImageResource(R.drawable.ic_list);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new PageEvent is built on every click, even a search click; only the view id
                // decides which event is posted.
                PageEvent manageAll = new PageEvent();
                manageAll.count = 2;
                EventBusHelper.postEvent(v.getId() == R.id.btn_local_menu ? new ShowSearchEvent() : manageAll);
            }
        };
        for (ImageView button : new ImageView[]{search, manage}) {
            // Both buttons are made visible and share the one listener.
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(listener);
        }
    }
}
