/*
 * Gives the pager one page per MineTab constant, in declaration order, titled with each tab's
 * title. Each new fragment is recorded in the owner's tabFragments.
 */
package com.bribeza.music.view.mine;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

final class MineFragmentAdapter extends FragmentPagerAdapter {
    final AllSongsFragment owner;

    public MineFragmentAdapter(AllSongsFragment owner, FragmentManager fm) {
        super(fm);
        this.owner = owner;
    }

    @Override
    public final Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, so a
        // tabFragments entry is replaced only when a new instance is created.
        BaseSongFragment fragment = (BaseSongFragment) MineTab.values()[position].createFragment();
        // The owner's tabActive and tabFragments must each hold at least as many entries as
        // MineTab has constants.
        if (this.owner.tabActive[position]) {
            fragment.onTabActivated();
        } else {
            fragment.onTabDeactivated();
        }
        this.owner.tabFragments[position] = fragment;
        return fragment;
    }

    @Override
    public final int getCount() {
        return MineTab.values().length;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return MineTab.values()[position].title;
    }
}
