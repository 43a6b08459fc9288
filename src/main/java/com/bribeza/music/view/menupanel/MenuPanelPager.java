/*
 * Declares a page-change listener that is attached to a given ViewPager.
 */
package com.bribeza.music.view.menupanel;

import android.support.v4.view.ViewPager;

public interface MenuPanelPager extends ViewPager.OnPageChangeListener {

    void bindViewPager(ViewPager viewPager);
}
