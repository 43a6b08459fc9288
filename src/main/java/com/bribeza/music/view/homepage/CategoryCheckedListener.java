/*
 * Turns the header's radio choice into a category group. The left button rebinds the fragment's
 * selector to the Language group and the right button to Genres, both for the fragment's music
 * type. Any other id is ignored.
 */
package com.bribeza.music.view.homepage;

import android.widget.RadioGroup;

import com.bribeza.music.gp.R;
import com.bribeza.music.model.chart.ChartCategory;

final class CategoryCheckedListener implements RadioGroup.OnCheckedChangeListener {
	final CategoryListFragment owner;
	CategoryCheckedListener(CategoryListFragment fragment) {
		this.owner = fragment;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.category_radioleft:
			owner.categorySelector.bindGroup(owner.getMusicType(), ChartCategory.Language);
			break;
		case R.id.category_radioright:
			owner.categorySelector.bindGroup(owner.getMusicType(), ChartCategory.Genres);
			break;
		}
	}
}
