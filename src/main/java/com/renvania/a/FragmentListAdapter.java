/*
 * Supplies a view pager with its pages, taken in list order from a fragment list held by
 * reference.
 */
package com.renvania.a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public final class FragmentListAdapter extends FragmentPagerAdapter { 
	private List pages;
	
	public FragmentListAdapter(FragmentManager fm, List fragments) {
		super(fm);
		pages = fragments;
	}
	
	@Override
	public final Fragment getItem(final int index) {
		// The list is raw, so a non-Fragment element throws ClassCastException only when its page
		// is requested.
		return (Fragment) pages.get(index);
	}
	
	@Override
	public final int getCount() {
		return pages.size();
	}
	
}
