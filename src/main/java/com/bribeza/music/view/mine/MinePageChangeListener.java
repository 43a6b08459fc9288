/*
 * Tracks which MineTab page is showing. When a page is selected, it stores that tab in the owner's
 * currentTab and reports the tab's tag as a click.
 */
package com.bribeza.music.view.mine;

import android.support.v4.view.ViewPager;

import com.bribeza.base.util.StatsReporter;

final class MinePageChangeListener implements ViewPager.OnPageChangeListener {
    final AllSongsFragment owner;

    MinePageChangeListener(AllSongsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // For example, selecting page 2 stores ARTISTS and reports "artist".
        this.owner.currentTab = MineTab.values()[position];
        StatsReporter.reportMineClick(this.owner.currentTab.tag);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
