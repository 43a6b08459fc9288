/*
 * Plain holder for one album row's views, which ItemViews.createAlbumView fills in for callers to
 * update.
 */
package com.bribeza.framework.widget.homepage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class AlbumViewHolder {
	public ImageView cover;
	public TextView titleText;
	public TextView subtitleText;
	public View container;
	public View tagView;
}
