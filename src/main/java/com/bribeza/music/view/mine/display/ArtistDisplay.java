/*
 * Singleton labeler for rows holding FolderItem objects: the folder name as subtitle, a plural
 * song count plus the folder path as summary, and the song count text as label. Rows are not
 * enabled, nothing is removable, and the title is null.
 */
package com.bribeza.music.view.mine.display;

import android.content.res.Resources;

import com.bribeza.music.gp.R;
import com.bribeza.music.model.library.item.FolderItem;
import com.bribeza.music.view.mine.ItemActionProvider;
import com.bribeza.music.view.mine.ItemLabeler;

public final class ArtistDisplay implements ItemLabeler, ItemActionProvider {
	private static ArtistDisplay INSTANCE = new ArtistDisplay();

	private ArtistDisplay() {
	}

	public static ArtistDisplay getInstance() {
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
		return object == null ? null : ((FolderItem) object).folderName;
	}

	@Override
	public final String getSummary(Resources resources, Object object) {
		if (object == null) return null;
		FolderItem item = (FolderItem) object;
		// numOfSongs is text, so Integer.valueOf parses it and throws NumberFormatException on
		// text that is not a whole number. For example, "12" with path /music gives the plural
		// string for 12, then a space and /music.
		return resources.getQuantityString(R.plurals.quantity_song,
				Integer.valueOf(item.numOfSongs),
				Integer.valueOf(item.numOfSongs)) + " " + item.folderPath;
	}

	@Override
	public final String getLabel(Object object) {
		return object == null ? null : ((FolderItem) object).numOfSongs;
	}
}
