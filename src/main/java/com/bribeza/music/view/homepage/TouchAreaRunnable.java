/*
 * Gives the radio group's parent a RadioTouchDelegate built from the parent's hit rectangle, so
 * touches across the parent's area reach the radio group.
 */
package com.bribeza.music.view.homepage;

import android.graphics.Rect;
import android.view.View;

final class TouchAreaRunnable implements Runnable {
	final CategoryListFragment owner;
	TouchAreaRunnable(CategoryListFragment fragment) {
		this.owner = fragment;
	}
	
	@Override
	public void run() {
		View parent = (View) owner.radioGroup.getParent();
		Rect touchRect = new Rect();
		parent.getHitRect(touchRect);
		parent.setTouchDelegate(new RadioTouchDelegate(owner, touchRect, owner.radioGroup));
	}
}
