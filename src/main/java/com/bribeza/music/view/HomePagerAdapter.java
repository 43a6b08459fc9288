/*
 * Backs a single-page ViewPager whose only page is a HomeFragment created once in the constructor,
 * so getItem hands back the same instance on every call. The tab title is read from a string
 * resource through the app-wide context. Any position other than 0 yields null for both the page
 * and its title.
 */
package com.bribeza.music.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bribeza.base.util.AppContext;
import com.bribeza.music.gp.R;
import com.bribeza.music.view.homepage.HomeFragment;

public final class HomePagerAdapter extends FragmentPagerAdapter {

    private Fragment homeFragment;
    public MiniPlayerSlideListener slideListener;

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
        homeFragment = new HomeFragment();
    }

    @Override
    public final Fragment getItem(int position) {
        switch (position) {
            case 0:
                return homeFragment;
            default:
                return null;
        }
    }

    @Override
    public final int getCount() {
        return 1;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return AppContext.context.getString(R.string.homepage_tab_home);
            default:
                return null;
        }
    }
}
