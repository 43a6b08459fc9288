package com.bribeza.music.view.mine.display;

import android.content.res.Resources;

import com.bribeza.base.util.StringUtils;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.view.mine.ItemActionProvider;
import com.bribeza.music.view.mine.ItemLabeler;

/**
 * Singleton labeler that SongManageFragment uses for its rows of MusicItem objects: the title and
 * artist go through toDisplayName as subtitle and summary, and the label is the raw title. Rows
 * are not enabled, and only songs flagged new count as removable.
 */
public final class SongDisplay implements ItemLabeler, ItemActionProvider {
	private static SongDisplay INSTANCE = new SongDisplay();

	private SongDisplay() {
	}

	public static SongDisplay getInstance() {
		return INSTANCE;
	}

	@Override
	public final boolean isEnabled() {
		return false;
	}

	@Override
	public final boolean isRemovable(Object object) {
		// Only songs flagged new are removable. Null is not.
		return object != null && ((MusicItem) object).isNew();
	}

	@Override
	public final String getTitle(Object object) {
		return null;
	}

	@Override
	public final String getSubtitle(Object object) {
		// The subtitle is the display form of the title, while getLabel below returns the raw
		// title.
		return object == null ? null : StringUtils.toDisplayName(((MusicItem) object).getTitle());
	}

	@Override
	public final String getSummary(Resources resources, Object object) {
		// The resources argument is not used; the summary is just the artist name in display form.
		return object == null ? null : StringUtils
				.toDisplayName(((MusicItem) object).getArtist());
	}

	@Override
	public final String getLabel(Object object) {
		return object == null ? null : ((MusicItem) object).getTitle();
	}
}
