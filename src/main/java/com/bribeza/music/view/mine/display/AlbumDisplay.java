/*
 * Singleton labeler for rows holding ArtistItem objects: no title, the artist name through
 * toDisplayName as subtitle, a plural song count as summary, and the raw artist name as label.
 * Rows are not enabled and nothing is removable.
 */
package com.bribeza.music.view.mine.display;

import android.content.res.Resources;

import com.bribeza.base.util.StringUtils;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.library.item.ArtistItem;
import com.bribeza.music.view.mine.ItemActionProvider;
import com.bribeza.music.view.mine.ItemLabeler;

public final class AlbumDisplay implements ItemLabeler, ItemActionProvider {
	/**
	 * Created when the class loads; the private constructor leaves this as the only instance.
	 */
	private static AlbumDisplay INSTANCE = new AlbumDisplay();

	private AlbumDisplay() {
	}

	public static AlbumDisplay getInstance() {
		return INSTANCE;
	}

	@Override
	public final boolean isEnabled() {
		return false;
	}

	@Override
	public final boolean isRemovable(Object object) {
		return false;
	}

	@Override
	public final String getTitle(Object object) {
		return null;
	}

	@Override
	public final String getSubtitle(Object object) {
		return object == null ? null : StringUtils.toDisplayName(((ArtistItem) object).artistName);
	}

	@Override
	public final String getSummary(Resources resources, Object object) {
		if (object == null) return null;
		ArtistItem item = (ArtistItem) object;
		// The count is passed twice, once to pick the plural form and once as the format argument;
		// 1 picks the singular string and fills it with 1.
		return resources.getQuantityString(R.plurals.quantity_song,
				Integer.valueOf(item.numOfSongs),
				Integer.valueOf(item.numOfSongs));
	}

	@Override
	public final String getLabel(Object object) {
		return object == null ? null : ((ArtistItem) object).artistName;
	}
}
