/*
 * A list adapter that holds no data of its own. Count and items come from the owning fragment's
 * items list, with a count of 0 while that list is null. The row id is the position, and every row
 * view is built by the fragment's createItemView.
 */
package com.bribeza.music.view.homepage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

final class CategoryAdapter extends BaseAdapter {
	final CategoryListFragment owner;
	CategoryAdapter(CategoryListFragment fragment) {
		this.owner = fragment;
	}

	@Override
	public int getCount() {
		return owner.items==null?0:owner.items.size();
	}

	@Override
	public Object getItem(int position) {
		return owner.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return owner.createItemView(position, convertView);
	}
}
