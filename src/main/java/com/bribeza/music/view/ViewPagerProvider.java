/*
 * Supplies the ViewPager that TabbedBaseFragment binds its tab strip to.
 */
package com.bribeza.music.view;

import android.support.v4.view.ViewPager;

/**
 * ViewPager Host
 */
public interface ViewPagerProvider {

	public ViewPager getViewPager();
}
