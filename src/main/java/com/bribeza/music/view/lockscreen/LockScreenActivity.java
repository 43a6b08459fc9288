/*
 * Runs a player screen that is shown over the keyguard. The play, pause, next, previous and
 * favourite buttons are wired to a LockScreenController, which calls back into the public setters
 * to fill in title, artist, time, date, cover and button states. A single-line LyricView follows
 * playback through a DelayedRunner that reschedules itself every 500 ms while the controller
 * reports a progress other than -1. Lyrics arrive as LyricStateEvent on the event bus and are
 * shown only for the file path last passed to setLyricTrack, while SongItemRequest events update
 * the background art or the title and artist.
 */
package com.bribeza.music.view.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.DelayedListener;
import com.bribeza.base.util.DelayedRunner;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StatusBarHelper;
import com.bribeza.base.util.StringUtils;
import com.bribeza.framework.widget.shimmingtextview.ShimmerConfig;
import com.bribeza.framework.widget.shimmingtextview.ShimmerTextView;
import com.bribeza.music.image.loader.ImageLoader;
import com.bribeza.music.image.loader.ImageLoaderHelper;
import com.bribeza.music.model.lyric.LyricState;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.network.query.LyricStateEvent;
import com.bribeza.music.network.request.SongItemRequest;
import com.bribeza.music.gp.R;
import com.bribeza.music.service.playback.LockScreenController;
import com.bribeza.music.view.music.LyricView;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

public class LockScreenActivity extends Activity {

	/**
	 * Handles clicks on the playback and favourite buttons and drives the display through this
	 * activity's setters. It is created in onCreate and released in onDestroy.
	 */
	LockScreenController playbackController;

	private TextView titleView;
	private TextView artistView;
	private TextView timeView;
	private TextView dateView;
	private ImageView coverView;

	private ImageView albumBackgroundView;
	private View playButton;
	private View favButton;

	private ShimmerTextView slideToUnlockView;

	private View lyricShadowView;
	LyricView lyricView;
	/**
	 * Advances the lyric line. It is cancelled when the play icon is shown, the track changes, new
	 * lyrics arrive or the activity stops, so at most one chain of ticks runs.
	 */
	private DelayedRunner sleepTimer;
	/**
	 * True between onStart and onStop; updateLyricPosition starts the timer only while this is
	 * true.
	 */
	private boolean isForeground;
	/**
	 * File path of the track whose lyrics may be shown. Lyric events compare it to their song key
	 * ignoring case, while album-art events compare it to the song's file path exactly.
	 */
	private String currentTrackName;

	private String lockScreenPackage = "com.bribeza.music.lockscreen";
	private ShimmerConfig shimmerController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_lockscreen);
		StatusBarHelper.getInstance().setTranslucentStatusBar(this);
		EventBusHelper.register(this);

		// FLAG_SHOW_WHEN_LOCKED lets the window appear above the keyguard, and
		// FLAG_DISMISS_KEYGUARD dismisses a non-secure keyguard when the window is shown.
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		isForeground = false;
		playbackController = new LockScreenController(this);

		titleView = (TextView) findViewById(R.id.lockscreen_title);
		artistView = (TextView) findViewById(R.id.lockscreen_artist);
		timeView = (TextView) findViewById(R.id.lockscreen_time);
		dateView = (TextView) findViewById(R.id.lockscreen_date);
		coverView = (ImageView) findViewById(R.id.lockscreen_cover);
		playButton = findViewById(R.id.lockscreen_play_button);
		favButton = findViewById(R.id.lockscreen_fav_button);

		albumBackgroundView = (ImageView) findViewById(R.id.lockscreen_bg_album);
		lyricShadowView = findViewById(R.id.lockscreen_lyric_shadow);
		slideToUnlockView = (ShimmerTextView) findViewById(R.id.lockscreen_slide_to_unlock);

		lyricView = (LyricView) findViewById(R.id.lockscreen_single_line_lyric);
        int size = AppContext.getResources().getDimensionPixelSize(R.dimen.player_lyric_size);
        lyricView.setTextSize(size);
        // The same colour is used for highlighted and normal lines, so the current line is not set
        // apart by colour.
        int color = AppContext.getResources().getColor(R.color.player_lyric_text);
        lyricView.setHighlightColor(color);
        lyricView.setNormalColor(color);
        lyricView.disable();
        
		shimmerController = new ShimmerConfig();

		favButton.setOnClickListener(playbackController);
		playButton.setOnClickListener(playbackController);
		findViewById(R.id.lockscreen_next_button).setOnClickListener(
				playbackController);
		findViewById(R.id.lockscreen_pre_button).setOnClickListener(
				playbackController);
		playbackController.unlockScreen();

		// Each tick seeks without the true flag that updateLyricPosition passes. For example, a
		// progress of 12000 seeks to 12000 and the next tick runs 500 ms later. A progress of -1
		// ends the chain until something schedules it again.
		sleepTimer = new DelayedRunner(new DelayedListener() {
			@Override
			public void onTimeout(DelayedRunner runner) {
				int progress = playbackController.getProgress();
				if (progress != -1) {
					lyricView.seekToTime(progress, false);
					runner.schedule(500);
				}
			}
		});
		
		// lc_show is reported on creation and again in onNewIntent when a running instance is
		// reused; lc_close is reported once, in onDestroy.
		StatsReporter.reportPlayerEvent("lc_show");
		super.onCreate(savedInstanceState);
	}

    @Override
    protected void onNewIntent(Intent intent) {
        StatsReporter.reportPlayerEvent("lc_show");
        super.onNewIntent(intent);
    }
    
	@Override
	protected void onStart() {
		isForeground = true;
		playbackController.start();
		super.onStart();
	}

	@Override
	protected void onResume() {
		// The unlock-hint shimmer is set up on each resume and released on each pause, so it runs
		// only while the activity is in front.
		shimmerController.initIfNeeded(slideToUnlockView);
		super.onResume();
	}

	@Override
	protected void onPause() {
		shimmerController.release();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored on the lock screen
	}

	@Override
	protected void onStop() {
		isForeground = false;
		// Clearing isForeground here keeps updateLyricPosition from restarting the timer until
		// onStart sets it again.
		playbackController.stop();
		sleepTimer.cancel();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		EventBusHelper.unregister(this);
		StatsReporter.reportPlayerEvent("lc_close");
		playbackController.release();
		super.onDestroy();
	}

	public final void setTimeText(CharSequence time) {
		timeView.setText(time);
	}

	public final void setDateText(CharSequence date) {
		dateView.setText(date);
	}

	public final void showPlayButton() {
		// Cancelling the timer freezes the lyric where it is while the play icon shows.
		sleepTimer.cancel();
		playButton.setBackgroundResource(R.drawable.lockscreen_btn_playback_play);
	}

	public final void showPauseButton() {
		// Resyncs the lyric to the current progress and restarts ticking when in the foreground,
		// then shows the pause icon.
		updateLyricPosition();
		playButton.setBackgroundResource(R.drawable.lockscreen_btn_playback_pause);
	}

	public final void setFavorite(boolean isFavorite) {
		// A favourite track shows the remove drawable; any other track shows the add drawable.
		favButton.setBackgroundResource(isFavorite ? R.drawable.lockscreen_btn_fav_remove
				: R.drawable.lockscreen_btn_fav_add);
	}

	public final void setTitle(String title) {
		titleView.setText(title);
	}

	public final void setArtist(String artist) {
		artistView.setText(artist);
	}

	public final void loadAlbumBackground(String albumArt) {
		ImageLoaderHelper.displayImageWithOptions(albumArt, albumBackgroundView,
				ImageLoaderHelper.avatarOptions);
	}

	public final void setCover(MusicItem playingTrack) {
		// Setting the default cover first keeps the previous track's art from staying on screen
		// while the new image loads.
		coverView.setImageResource(R.drawable.big_album_default);
		ImageLoader.getInstance().requestLoad(playingTrack, new ImageViewAware(coverView));
	}

	/**
	 * Records the new track, stops ticking, hides the shadow and clears the lines. Lyrics reappear
	 * only when a matching LyricStateEvent arrives.
	 */
	public final void setLyricTrack(String filepath) {
		currentTrackName = filepath;
		sleepTimer.cancel();
		lyricShadowView.setVisibility(View.GONE);
		lyricView.setLyrics((ArrayList) null);
	}
	
	/**
	 * Does nothing more than cancel when progress is -1. Otherwise it seeks with the second
	 * argument true and, in the foreground, schedules an immediate tick that then repeats every
	 * 500 ms.
	 */
	private void updateLyricPosition() {
		sleepTimer.cancel();
		int progress = playbackController.getProgress();
		if(progress!=-1) {
			lyricView.seekToTime(progress, true);
			if(isForeground) {
				sleepTimer.cancel();
				sleepTimer.schedule(0);				
			}
		}
	}
	
	@Subscribe
	public void onTrackEvent(LyricStateEvent event) {
		if(event==null) return;
		LyricState lyricState = event.state;
		if(lyricState==null) return;
		String songKey = lyricState.getSongKey();
		// Lyrics are applied only when the current track name and the song key are both non-empty
		// and equal ignoring case, and the status equals 5.
		if (!StringUtils.isEmpty(currentTrackName)
				&& !StringUtils.isEmpty(songKey) && songKey.equalsIgnoreCase(currentTrackName)
				&& lyricView != null && lyricState.getStatus()==5) {
			// Stopping the old chain before swapping lines means no pending tick seeks in the new
			// lyrics; updateLyricPosition then starts a fresh chain.
			sleepTimer.cancel();
			lyricShadowView.setVisibility(View.VISIBLE);
			lyricView.setLyrics(lyricState.getLyricLines());
			updateLyricPosition();
		}
	}
	
	@Subscribe
	public void onPlaybackStateEvent(SongItemRequest event) {
		MusicItem song = event.song;
        // Position 1 replaces the background art only when the song's file path equals
        // currentTrackName exactly. Position 2 updates the title and artist, and any other value
        // is ignored.
        switch (event.position) {
        case 1:
        	String albumArt = song.getAlbumArt();
        	String filepath = song.getFilepath();
        	if(currentTrackName!=null && currentTrackName.equals(filepath)) {
				ImageLoaderHelper.displayImageWithOptions(albumArt, albumBackgroundView,
						ImageLoaderHelper.avatarOptions);        		
        	}
            break;
        case 2:
        	setTitle(song.getTitle());
        	setArtist(song.getArtist());
            break;
        default:
            break;
        }
    }
	
}
