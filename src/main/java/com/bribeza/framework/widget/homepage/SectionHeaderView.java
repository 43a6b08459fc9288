/*
 * Draws a section title row in code: a vertical layout holding a horizontal row of a 2dp accent
 * bar and a weighted title, with an optional empty spacer inserted above. Callers set the title
 * and colors through the setters, and applyTheme overrides the background, accent and title color
 * together.
 */
package com.bribeza.framework.widget.homepage;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribeza.base.util.ScreenUtil;
import com.bribeza.music.gp.R;

/**
 * Section header view for set header item in list.
 */
public final class SectionHeaderView extends LinearLayout {
	private TextView titleView;
	private View accentBar;
	private LinearLayout contentLayout;
	private View dividerTop;

	public SectionHeaderView(final Context context) {
		super(context);
		// Clickable, so the header itself consumes taps.
		setClickable(true);

		final int padding = ScreenUtil.dpToPx(8);
		setOrientation(LinearLayout.VERTICAL);
		this.contentLayout = new LinearLayout(getContext());
		contentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		contentLayout.setOrientation(HORIZONTAL);

		this.accentBar = new View(getContext());
		LinearLayout.LayoutParams accentParams = new LinearLayout.LayoutParams(ScreenUtil
				.dpToPx(2), LayoutParams.MATCH_PARENT);
		final int v_padding = ScreenUtil.dpToPx(12);
		// Margins of 8dp beside the 2dp bar and 12dp above and below it.
		accentParams.setMargins(padding, v_padding, padding, v_padding);
		accentBar.setLayoutParams(accentParams);

		contentLayout.addView(accentBar);

		this.titleView = new TextView(getContext());
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		titleParams.weight = 1;
		titleView.setLayoutParams(titleParams);
		titleView.setPadding(0, padding, 0, padding);
		titleView.setTextSize(14);
		titleView.setTextColor(getContext().getResources().getColor(R.color.local_index_txt_color));
		contentLayout.addView(titleView);

		addView(contentLayout);
	}

	public final void setTopDividerVisible(boolean show) {
		if (show) {
			// 8dp margin between sections
			int marginTop = ScreenUtil.dpToPx(8);
			// Each call with true inserts another spacer at index 0; only the last one is kept in
			// dividerTop, so false removes just that one.
			dividerTop = new View(getContext());
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, marginTop);
			dividerTop.setLayoutParams(params);
			this.addView(dividerTop, 0);
		} else {
			// There is nothing to remove if no spacer was added or if it is already detached.
			if (this.dividerTop != null && this.dividerTop.getParent() != null) {
				this.removeView(this.dividerTop);
			}
		}
	}

	public final void setTitle(final String string) {
		titleView.setText(string);
	}

	public final void setAccentResource() {
		accentBar.setBackgroundResource(R.color.player_recommend_header_textcolor);
	}

	public final void setAccentColor(final int color) {
		accentBar.setBackgroundColor(color);
	}

	public final void setTitleSize(final float size) {
		// Unlike the constructor's 14sp, the size given here is read as raw pixels.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	public final void setTitleColor(final int color) {
		titleView.setTextColor(color);
	}

	/**
	 * Apply theme to views
	 */
	public final void applyTheme(final SongStyle style) {
		this.setBackgroundColor(style.headerBackgroundColor);
		this.accentBar.setBackgroundColor(style.accentColor);
		this.titleView.setTextColor(style.headerTitleColor);
	}
}
