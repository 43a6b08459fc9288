/*
 * List adapter for the playlist pick dialog; each row shows a playlist title and an image chosen
 * by the playlist's id. The "favorite" and "create_playlist" rows use theme-dependent drawables,
 * and a favorite row that has art shows its art file under a mask. Other rows load artPath as a
 * file. Rows are recycled through a ListRowHolder kept in the view tag, and every image loads
 * through the Universal Image Loader singleton with disk-cache options.
 */
package com.bribeza.music;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tool.android.AppContext;
import com.tool.theme.Theme;
import com.tool.theme.ThemeManager;
import com.tool.theme.ThemeName;
import com.bribeza.base.util.StringUtils;
import com.bribeza.music.image.loader.ImageLoaderHelper;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.playlist.PlaylistItem;
import com.bribeza.music.view.mine.ListRowHolder;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

final class PlaylistAdapter extends BaseAdapter {
	/**
	 * May be null; getCount then reports 0 rows.
	 */
	List items;

	public PlaylistAdapter(List list) {
		items = list;
	}

	@Override
	public final int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public final Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public final long getItemId(int i) {
		// The position doubles as the row id.
		return i;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewgroup) {
		boolean black = false;
		AppContext.checkInitialized();
		Theme theme = ThemeManager.getInstance().getCurrentTheme();
		// Only a fresh view is inflated and given a holder; the text colour is set at that point
		// only, so a recycled row keeps the colour it was created with.
		if (view == null) {
			view = LayoutInflater.from(com.bribeza.base.util.AppContext.context).inflate(
					R.layout.dialog_playlist_item, viewgroup, false);
			ListRowHolder holder = new ListRowHolder();
			holder.line1 = (TextView) view.findViewById(R.id.line1);
			holder.line1.setTextColor(theme.getColor(-287481144));
			holder.image = (ImageView) view
					.findViewById(R.id.dialog_playlist_item_image);
			holder.imageMask = (ImageView) view
					.findViewById(R.id.dialog_playlist_item_image_mask);
			view.setTag(holder);
		}
		ListRowHolder holder = (ListRowHolder) view.getTag();
		PlaylistItem item = (PlaylistItem) getItem(i);
		String url = null;

		// black is true when the theme name equals ThemeName.white, which selects the _white
		// drawables below, and false otherwise, which selects the _dark ones.
		black = theme.getName().equals(ThemeName.white.toString());
		if (item.id.equals("favorite")) {

			// Without art, the favorite row shows a drawable and hides the mask; with art, the art
			// file is shown under the favorite mask.
			if (StringUtils.isEmpty(item.artPath)) {
				if (black)
					url = ImageDownloader.Scheme.DRAWABLE
							.wrap(String.valueOf(R.drawable.favorite_white));
				else
					url = ImageDownloader.Scheme.DRAWABLE
							.wrap(String.valueOf(R.drawable.favorite_dark));
				holder.imageMask.setVisibility(View.GONE);
			} else {
				url = ImageDownloader.Scheme.FILE.wrap(item.artPath);
				holder.imageMask.setVisibility(View.VISIBLE);
				holder.imageMask.setImageResource(R.drawable.playlist_mask_favorite);
			}
		} else if (item.id.equals("create_playlist")) {
			if (black)
				url = ImageDownloader.Scheme.DRAWABLE
						.wrap(String.valueOf(R.drawable.create_playlist_white));
			else
				url = ImageDownloader.Scheme.DRAWABLE
						.wrap(String.valueOf(R.drawable.create_playlist_dark));
			// Every branch sets the mask visibility, because a recycled row may still show the
			// mask from an earlier favorite row.
			holder.imageMask.setVisibility(View.GONE);
		} else {
			url = ImageDownloader.Scheme.FILE.wrap(item.artPath);
			holder.imageMask.setVisibility(View.GONE);
		}
		holder.line1.setText(item.title);
		// Drawables also go through the image loader, wrapped in its drawable scheme, so every row
		// follows one loading path.
		ImageLoader.getInstance().displayImage(url, holder.image,
				ImageLoaderHelper.diskCacheOptions);
		return view;
	}

}
