/*
 * Handles a category picked in the selector. The result is cast to the category string, stored as
 * currentCategory, and page is reset to 1. Because the name then matches currentCategory,
 * reloadCategory reloads for any non-empty result.
 */
package com.bribeza.music.view.homepage;

import com.bribeza.analytics.SessionTracker;
import com.bribeza.framework.widget.ResultCallback;
import com.bribeza.music.model.chart.ListKind;

final class CategorySelectListener implements ResultCallback {
	final CategoryListFragment owner;
	CategorySelectListener(CategoryListFragment fragment) {
		this.owner = fragment;
	}
	@Override
	public void onResult(Object result) {
		owner.getMusicType();
		ListKind type = ListKind.专辑;
		SessionTracker.idleHook();
		owner.currentCategory = (String)result;
		owner.page = 1;
		owner.reloadCategory(owner.currentCategory);
	}
}
