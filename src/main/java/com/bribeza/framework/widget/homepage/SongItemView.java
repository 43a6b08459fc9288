/*
 * One song row in a homepage list: a rank number, title and singer, and a download progress
 * button, with an optional divider underneath. bind swaps in a song and announces the change on
 * the event bus. updateDownload maps a download task onto the button, and tapping the row posts a
 * download request for the bound song. Until bind runs, getSongId returns null and a tap posts a
 * null song.
 */
package com.bribeza.framework.widget.homepage;

import android.content.Context;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tool.android.AppContext;
import com.tool.theme.Theme;
import com.tool.theme.ThemeManager;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.ScreenUtil;
import com.bribeza.download.DownloadTask;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.chart.item.Music;
import com.bribeza.music.network.event.WidgetAttachedEvent;
import com.bribeza.music.network.event.WidgetDetachedEvent;
import com.bribeza.music.network.event.DownloadOnlineSongEvent;

/**
 * Song item view for displaying song in homepage list
 */
public class SongItemView extends LinearLayout implements View.OnClickListener {
	private static final String TAG = SongItemView.class.getSimpleName();

	private DownloadProgressView downloadButton;
	private TextView titleText;
	private TextView subtitleText;
	private TextView rankText;
	private Music song;
	/**
	 * Fixed at construction; a recycled view keeps this setting.
	 */
	private boolean showDivider;

	public SongItemView(final Context context, final boolean showDivider) {
		super(context);
		this.showDivider = showDivider;
		final int padding = ScreenUtil.dpToPx(10);
		setOrientation(LinearLayout.VERTICAL);
		AppContext.checkInitialized();
		Theme theme = ThemeManager.getInstance().getCurrentTheme();
		// container layout
		LinearLayout container = new LinearLayout(context);
		container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		container.setOrientation(HORIZONTAL);
		container.setPadding(padding, padding, padding, padding);
		// The listener sits on the inner row, so taps on the divider below it do nothing.
		container.setOnClickListener(this);
		container.setBackgroundResource(R.drawable.palyer_btn_pressed_selector);

		// rank text view
		rankText = new TextView(context);
		rankText.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.dpToPx(28),
				ScreenUtil.dpToPx(28)));
		rankText.setGravity(Gravity.CENTER);
		// Starting colors come from the global theme; applyTheme later replaces all three, and
		// bind replaces the rank color.
		rankText.setTextColor(theme.getColor(-1330560679));
		container.addView(rankText);

		// info layout
		LinearLayout infoLayout = new LinearLayout(context);
		infoLayout.setPadding(padding, 0, padding, 0);
		LinearLayout.LayoutParams infoParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		infoParams.weight = 1;
		infoLayout.setLayoutParams(infoParams);
		infoLayout.setOrientation(LinearLayout.VERTICAL);

		// title text view
		titleText = new TextView(context);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 0);
		textParams.weight = 1;
		titleText.setLayoutParams(textParams);
		titleText.setGravity(Gravity.CENTER_VERTICAL);
		titleText.setTextSize(15);
		titleText.setSingleLine();
		titleText.setEllipsize(TruncateAt.END);
		titleText.setTextColor(theme.getColor(-287481144));

		// subtitle text view
		subtitleText = new TextView(context);
		// Shares textParams with the title, so both take weight 1 and split the column height
		// evenly.
		subtitleText.setLayoutParams(textParams);
		subtitleText.setGravity(Gravity.CENTER_VERTICAL);
		subtitleText.setTextSize(12);
		subtitleText.setSingleLine();
		subtitleText.setEllipsize(TruncateAt.END);
		subtitleText.setTextColor(theme.getColor(-1330560679));

		infoLayout.addView(titleText);
		infoLayout.addView(subtitleText);
		container.addView(infoLayout);
		// download button
		downloadButton = new DownloadProgressView(context);
		LinearLayout.LayoutParams downloadParams = new LayoutParams(
				ScreenUtil.getDimen(R.dimen.download_btn_width),
				ScreenUtil.getDimen(R.dimen.download_btn_height));
		downloadParams.gravity = Gravity.CENTER_VERTICAL;
		downloadParams.leftMargin = ScreenUtil.dpToPx(10);
		downloadButton.setLayoutParams(downloadParams);
		downloadButton.setPadding(padding, padding, padding, padding);
		container.addView(downloadButton);

		addView(container);

		// add bottom divider line
		if (this.showDivider) {
			View divider = new View(context);
			divider.setBackgroundColor(theme.getColor(1030992334));
			divider.setLayoutParams(new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT,
					ScreenUtil.getDimen(R.dimen.divider_height)));
			addView(divider);
		}
	}

	/**
	 * Bind data to this view
	 */
	public final void bind(final Music song, final int rankNum) {
		// Detached is posted while song still holds the previous song, and attached after the new
		// one is set, so subscribers see the view leave its old song before joining the new one.
		EventBusHelper.postEvent(new WidgetDetachedEvent(this));
		this.song = song;
		EventBusHelper.postEvent(new WidgetAttachedEvent(this));
		rankText.setText(String.valueOf(rankNum));
		// This fixed color lasts only until applyTheme runs after bind, as the adapter does.
		rankText.setTextColor(rankText.getContext().getResources()
				.getColor(R.color.homepage_music_no4plus));
		titleText.setText(song.getSongName());
		subtitleText.setText(song.getSinger());
	}

	@Override
	public void onClick(final View v) {
		EventBusHelper.postEvent(new DownloadOnlineSongEvent(song));
	}

	public final void updateDownload(final DownloadTask task) {
		if (task == null) {
			// No task means the not-downloaded state with zero progress.
			downloadButton.setState((short) 0, DownloadState.UNDOWNLOAD, 0, false);
		} else {
			// Percent downloaded, computed in float and truncated, e.g. 512 of 2048 bytes gives 25
			// and 1000 of 3000 gives 33.
			int progress = (int) (task.getDownloadedBytes()
					* 100.0f
					/ task
					.getFileSize());

			boolean needDownloader = task.isPrepared();

			DownloadState state;
			// State codes 3 and 2 force progress to 0 and 100; code 1 and any other code keep the
			// computed percent.
			if (task.getState() == 3) {
				state = DownloadState.UNDOWNLOAD;
				progress = 0;
			} else if (task.getState() == 2) {
				state = DownloadState.PLAY;
				progress = 100;
			} else if (task.getState() == 1) {
				state = DownloadState.PAUSE;
			} else {
				state = DownloadState.DOWNLOADING;
			}
			this.downloadButton.setState(task.getSeq(), state, progress, needDownloader);

		}
	}

	public final String getSongId() {
		// Null until bind has given this row a song.
		return song == null ? null : song.getId();
	}

	/**
	 * Overrides the title, subtitle and rank colors set in the constructor and by bind.
	 */
	public final void applyTheme(SongStyle style) {
		this.titleText.setTextColor(style.titleColor);
		this.subtitleText.setTextColor(style.subtitleColor);
		this.rankText.setTextColor(style.rankColor);
	}
}
