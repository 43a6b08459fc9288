package com.bribeza.music.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.p;
import android.support.v4.app.t;

import com.bribeza.base.util.AppContext;
import com.bribeza.music.gp.R;
import com.bribeza.music.view.homepage.HomeFragment;

/**
 * One fixed page, the HomeFragment created with the adapter, so the same instance is returned
 * every time.
 */
public final class HomePagerAdapter extends t {

    private Fragment homeFragment;
    public MiniPlayerSlideListener panelListener;

    public HomePagerAdapter(p fm) {
        super(fm);
        homeFragment = new HomeFragment();
    }

    @Override
    public final Fragment a(int position) {
        // Only position 0 is mapped; any other position returns null.
        switch (position) {
            case 0:
                return homeFragment;
            default:
                return null;
        }
    }

    @Override
    public final int b() {
        return 1;
    }

    @Override
    public final CharSequence b(int position) {
        // Same single position; the label is read through the application context.
        switch (position) {
            case 0:
                return AppContext.context.getString(R.string.homepage_tab_home);
            default:
                return null;
        }
    }
}
