/*
 * Singleton labeler for rows holding AlbumItem objects: the cover path as title, the album name
 * through toDisplayName as subtitle, a plural song count as summary, and the raw album name as
 * label. Rows are enabled and nothing is removable.
 */
package com.bribeza.music.view.mine.display;

import android.content.res.Resources;

import com.bribeza.base.util.StringUtils;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.library.item.AlbumItem;
import com.bribeza.music.view.mine.ItemActionProvider;
import com.bribeza.music.view.mine.ItemLabeler;

public final class FolderDisplay implements ItemLabeler, ItemActionProvider {
	private static FolderDisplay INSTANCE = new FolderDisplay();

	private FolderDisplay() {
	}

	public static FolderDisplay getInstance() {
		return INSTANCE;
	}

	@Override
	public final boolean isEnabled() {
		// Unlike the other display classes here, this one reports its rows as enabled.
		return true;
	}

	@Override
	public final boolean isRemovable(Object object) {
        return false;
	}

	@Override
	public final String getTitle(Object object) {
		// The title slot carries the cover path, not display text; a null object gives null.
		return object == null ? null : ((AlbumItem) object).coverPath;
	}

	@Override
	public final String getSubtitle(Object object) {
		return object == null ? null : StringUtils.toDisplayName(((AlbumItem) object).albumName);
	}

	@Override
	public final String getSummary(Resources resources, Object object) {
		if (object == null) return null;
		AlbumItem item = (AlbumItem) object;
		return resources.getQuantityString(R.plurals.quantity_song,
				Integer.valueOf(item.numOfSongs),
				Integer.valueOf(item.numOfSongs));
	}

	@Override
	public final String getLabel(Object object) {
		return object == null ? null : ((AlbumItem) object).albumName;
	}

}
