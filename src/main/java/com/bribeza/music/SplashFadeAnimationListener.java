/*
 * Listens to the splash fade animation. The view is disabled when the fade starts. When the fade
 * ends, its removal from the parent and an ActivityVisibleEvent are posted to the parent's queue,
 * while GuideController starts at once.
 */
package com.bribeza.music;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.bribeza.base.util.EventBusHelper;
import com.bribeza.music.controller.GuideController;
import com.bribeza.music.network.event.ActivityVisibleEvent;

final class SplashFadeAnimationListener implements Animation.AnimationListener {

	final MainFragmentManager manager;
	final View view;
	final ViewGroup group;

	SplashFadeAnimationListener(MainFragmentManager data, View view1,
			ViewGroup viewgroup) {
		manager = data;
		view = view1;
		group = viewgroup;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		// A disabled view stops taking clicks while it fades.
		view.setEnabled(false);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {

	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// Removal is posted rather than done inside the animation callback. ActivityVisibleEvent follows the
		// removal.
		group.post(new Runnable() {
			@Override
			public final void run() {
				group.removeView(view);
				EventBusHelper.postEvent(new ActivityVisibleEvent());
			}
		});

		// Runs inside this callback, so it starts before the posted removal and event.
		GuideController.start();
	}

}
