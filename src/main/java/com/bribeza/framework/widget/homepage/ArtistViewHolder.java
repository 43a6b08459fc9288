/*
 * Plain holder for one artist row's views, filled in by ItemViews.createArtistView.
 */
package com.bribeza.framework.widget.homepage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ArtistViewHolder {
	public ImageView cover;
	public TextView nameText;
	public View container;
	public View tagView;
}
