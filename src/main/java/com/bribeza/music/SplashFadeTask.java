/*
 * Runnable wrapper that lets MainFragmentManager.startSplashFade for the given group and view be
 * queued and run later.
 */
package com.bribeza.music;

import android.view.View;
import android.view.ViewGroup;

final class SplashFadeTask implements Runnable {

	final MainFragmentManager manager;
	final ViewGroup group;
	final View view;

	SplashFadeTask(MainFragmentManager data, ViewGroup viewgroup, View view1) {
		manager = data;
		group = viewgroup;
		view = view1;
	}

	@Override
	public final void run() {
		manager.startSplashFade(group, view);
	}

}
