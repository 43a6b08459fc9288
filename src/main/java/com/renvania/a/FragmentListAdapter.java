package com.renvania.a;

import android.support.v4.app.Fragment;
import android.support.v4.app.p;
import android.support.v4.app.t;

import java.util.List;

public final class FragmentListAdapter extends t { 
	/**
	 * This is the caller's list, not a copy. Every element must be a Fragment.
	 */
	private List pages;
	
	public FragmentListAdapter(p fm, List fragments) {
		super(fm);
		pages = fragments;
	}
	
	@Override
	public final Fragment a(final int index) {
		return (Fragment) pages.get(index);
	}
	
	@Override
	public final int b() {
		return pages.size();
	}
	
}
