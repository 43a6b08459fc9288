package com.bribeza.music.view.menupanel;

import android.support.v4.view.ViewPager;
import android.support.v4.view.cc;

/**
 * A menu panel that is attached to a ViewPager through bindViewPager.
 */
public interface MenuPanelPager extends cc {

    void bindViewPager(ViewPager viewPager);
}
