/*
 * Builds list row views in code, without XML layouts. Album and artist rows are a horizontal row
 * of a 50dp cover, a weighted text area and a tinted arrow; song rows come from SongItemView. The
 * album and artist builders hand their child views back through an optional holder, which is how
 * callers reach the title, cover, container and hidden tag after creation. Colors are passed in by
 * the caller, so these builders read no theme themselves.
 */
package com.bribeza.framework.widget.homepage;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.bribeza.base.util.ScreenUtil;
import com.bribeza.framework.widget.CircleImageView;
import com.bribeza.framework.widget.GradientImageView;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.chart.item.Music;

/**
 * Static factory methods only; holds no state.
 */
public final class ItemViews {

	/**
	 * Create a album item view.
	 */
	public static View createAlbumView(Context context, AlbumViewHolder viewHolder,
	                                   int titleColor, int subtitleColor, int rightArrowColor) {
		// The row has no right padding; the arrow at the end supplies its own horizontal padding
		// instead.
		int padding = ScreenUtil.dpToPx(8);
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setPadding(padding, padding, 0, padding);
		container.setBackgroundResource(R.drawable.palyer_btn_pressed_selector);

		ImageView cover = new ImageView(context);
		cover.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.dpToPx(50), ScreenUtil
				.dpToPx(50)));
		cover.setScaleType(ImageView.ScaleType.FIT_XY);
		// The gray placeholder shows until the caller loads a cover into this view.
		cover.setImageResource(R.drawable.default_album_gray);
		container.addView(cover);

		LinearLayout infoLayout = new LinearLayout(context);
		infoLayout.setPadding(padding, 0, padding, 0);
		// Width 0 with weight 1 makes the text column take all the width left between the cover
		// and the arrow.
		LinearLayout.LayoutParams infoParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		infoParams.weight = 1;
		infoLayout.setLayoutParams(infoParams);
		infoLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout titleheaderLayout = new LinearLayout(context);
		// The title row and the subtitle each take weight 1 of the column's height, splitting it
		// in half.
		LinearLayout.LayoutParams titlelayoutparams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		titlelayoutparams.weight = 1;
		titleheaderLayout.setLayoutParams(titlelayoutparams);
		titleheaderLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView titleText = new TextView(context);
		// The title wraps its content, so the tag sits right after the text rather than at the far
		// edge.
		titleText.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		titleText.setGravity(Gravity.CENTER_VERTICAL);
		titleText.setTextSize(15);
		titleText.setTextColor(titleColor);
		titleText.setSingleLine();
		titleText.setEllipsize(TruncateAt.END);




		final TextView albumTag = new TextView(context);
		int hpadding = ScreenUtil.dpToPx(8);
		albumTag.setPadding(hpadding, 0, hpadding, 0);
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutparams.gravity = Gravity.CENTER_VERTICAL;
		layoutparams.setMargins(ScreenUtil.dpToPx(8),0,0,0);

		albumTag.setLayoutParams(layoutparams);
		albumTag.setTextColor(Color.WHITE);
		albumTag.setTextSize(15);
		albumTag.setText("专辑");
		albumTag.setBackgroundResource(R.drawable.album_tag_bg);
		// The tag starts hidden; callers can show it through holder.tagView.
		albumTag.setVisibility(View.GONE);

		titleheaderLayout.addView(titleText);
		titleheaderLayout.addView(albumTag);


		TextView subtitleText = new TextView(context);
		LinearLayout.LayoutParams subtextParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		subtextParams.weight = 1;
		subtitleText.setLayoutParams(subtextParams);
		subtitleText.setGravity(Gravity.CENTER_VERTICAL);
		subtitleText.setTextSize(12);
		subtitleText.setTextColor(subtitleColor);
		subtitleText.setSingleLine();
		subtitleText.setEllipsize(TruncateAt.END);
		infoLayout.addView(titleheaderLayout);
		infoLayout.addView(subtitleText);


		container.addView(infoLayout);

		// set right arrow
		GradientImageView rightArrow = new GradientImageView(context);
		LinearLayout.LayoutParams arrowParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		arrowParams.gravity = Gravity.CENTER_VERTICAL;
		// The same dimension resource pads the arrow on both sides.
		rightArrow.setPadding(context.getResources().getDimensionPixelSize(
				R.dimen.local_item_arrow_right_padding), 0, context.getResources()
				.getDimensionPixelSize(R.dimen.local_item_arrow_right_padding), 0);
		rightArrow.setLayoutParams(arrowParams);
		rightArrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		rightArrow.setImageResource(R.drawable.main_enter);
		rightArrow.setColor(rightArrowColor);
		container.addView(rightArrow);

		// A null holder is allowed; the view is still built and returned.
		if (viewHolder != null) {
			viewHolder.cover = cover;
			viewHolder.titleText = titleText;
			viewHolder.subtitleText = subtitleText;
			viewHolder.container = container;
			viewHolder.tagView = albumTag;
		}


		return container;
	}

	/**
	 * Create a song item view, reusing the convert view when it is a song item view.
	 */
	public static SongItemView createSongView(final Context context, final Music data,
	                                          View convert, final int position, boolean showDivider) {
		// A null view or one of another type is replaced by a new SongItemView; a reused view
		// keeps the divider setting it was created with, whatever showDivider says now.
		SongItemView songView = (convert == null || !(convert instanceof SongItemView)) ? new SongItemView(
				context, showDivider)
				: (SongItemView) convert;
		// The rank is one-based: position 0 shows 1.
		songView.bind(data, position + 1);
		return songView;
	}

	/**
	 * Create a artist item view
	 */
	public static View createArtistView(Context context, ArtistViewHolder viewHolder,
	                                    int titleColor, int rightArrowColor) {
		int padding = ScreenUtil.dpToPx(8);
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setPadding(padding, padding, 0, padding);
		container.setBackgroundResource(R.drawable.palyer_btn_pressed_selector);

		// Artist covers are circular and, unlike album covers, start with no placeholder image.
		ImageView cover = new CircleImageView(context);
		cover.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.dpToPx(50), ScreenUtil
				.dpToPx(50)));
		cover.setScaleType(ImageView.ScaleType.FIT_XY);
		container.addView(cover);

		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT);
		textParams.weight = 1;

		LinearLayout l2 = new LinearLayout(context);
		l2.setLayoutParams(textParams);

		LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p2.gravity = Gravity.CENTER_VERTICAL;
		int pp = ScreenUtil.dpToPx(6);
		// The left margin is 6dp in pixels and the right margin half of that with integer
		// division, e.g. 13px gives 6px.
		p2.setMargins(pp, 0, pp / 2, 0);
		TextView titleText = new TextView(context);
		titleText.setLayoutParams(p2);
		titleText.setPadding(pp, 0, 0, 0);
		titleText.setGravity(Gravity.CENTER_VERTICAL);
		titleText.setTextSize(16);
		titleText.setTextColor(titleColor);
		titleText.setSingleLine();
		titleText.setEllipsize(TruncateAt.END);

		LinearLayout.LayoutParams art_params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		art_params.gravity = Gravity.CENTER_VERTICAL;
		final TextView artTag = new TextView(context);
		int pa = ScreenUtil.dpToPx(8);
		art_params.setMargins(pa, 0, 0, 0);
		artTag.setPadding(pa, 0, pa, 0);
		artTag.setLayoutParams(art_params);
		artTag.setTextColor(Color.WHITE);
		artTag.setTextSize(15);
		artTag.setText("Artist");
		artTag.setBackgroundResource(R.drawable.artist_tag_bg);
		// The tag starts hidden; callers can show it through holder.tagView.
		artTag.setVisibility(View.GONE);


		l2.addView(titleText);
		l2.addView(artTag);

		container.addView(l2);

		// set right arrow
		GradientImageView rightArrow = new GradientImageView(context);
		LinearLayout.LayoutParams arrowParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		arrowParams.gravity = Gravity.CENTER_VERTICAL;
		rightArrow.setPadding(context.getResources().getDimensionPixelSize(
				R.dimen.local_item_arrow_right_padding), 0, context.getResources()
				.getDimensionPixelSize(R.dimen.local_item_arrow_right_padding), 0);
		rightArrow.setLayoutParams(arrowParams);
		rightArrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		rightArrow.setImageResource(R.drawable.main_enter);
		rightArrow.setColor(rightArrowColor);
		container.addView(rightArrow);

		// A null holder is allowed; the view is still built and returned.
		if (viewHolder != null) {
			viewHolder.cover = cover;
			viewHolder.nameText = titleText;
			viewHolder.container = container;
			viewHolder.tagView = artTag;
		}

		return container;
	}
}
