/*
 * Gives the download pager exactly two pages: position 0 is the in-progress list and position 1
 * the finished list, each with a localized title. Both page fragments are created lazily and
 * cached. The same instances are returned by getItem and by the two public getters, so data the
 * host pushes through a getter reaches the fragment the pager shows. Positions other than 0 or 1
 * get a null fragment and a null title.
 */
package com.bribeza.music.view.download;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bribeza.base.util.AppContext;
import com.bribeza.music.gp.R;

public final class DownloadPagerAdapter extends FragmentPagerAdapter {
    private DownloadingFragment downloadingFragment;
    private DownloadedFragment downloadedFragment;

    public DownloadPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
        case 0:
            fragment = getDownloadingFragment();
            break;
        case 1:
            fragment = getDownloadedFragment();
            break;
        default:
            break;
        }

        return fragment;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        String title = null;
        switch (position) {
        case 0:
            title = AppContext.context.getString(R.string.download_tab_downloading);
            break;
        case 1:
            title = AppContext.context.getString(R.string.download_tab_downloaded);
            break;
        default:
            break;
        }

        return title;
    }

    @Override
    public final int getCount() {
        return 2;
    }

    /**
     * Creates the fragment on the first call and returns that same instance afterwards.
     */
    public final DownloadingFragment getDownloadingFragment() {
        if (downloadingFragment == null) {
            downloadingFragment = new DownloadingFragment();
        }

        return downloadingFragment;
    }

    public final DownloadedFragment getDownloadedFragment() {
        if (downloadedFragment == null) {
            downloadedFragment = new DownloadedFragment();
        }
        return downloadedFragment;
    }
}
