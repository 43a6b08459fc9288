/*
 * Shows the player's lyric page, either as a scrolling lyric view or as one of several error
 * panels when lyrics can't be shown. The constructor inflates the layout and registers a
 * NetworkStateReceiver, so the views exist before onCreateView, which only returns them. onDestroy
 * unregisters the receiver. updateLyricState maps a lyric result's status code to a panel and
 * records the choice in state, and onClick reads state to decide what the error button does. The
 * Wi-Fi and mobile toggles start an animation, try to turn that network on and set
 * waitingForNetwork, which lets the receiver switch back to the lyrics once the network comes up.
 */
package com.bribeza.music.view.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bribeza.base.platform.NetworkStatus;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.music.gp.R;
import com.bribeza.music.network.event.CountChangedEvent;
import com.bribeza.music.network.event.LyricRefreshEvent;
import com.bribeza.music.network.event.TurnOffOfflineEvent;
import com.bribeza.music.network.event.ReportLyricEvent;
import com.bribeza.music.popup.YoloToast;
import com.bribeza.music.view.music.LyricView;
import com.bribeza.music.view.music.ProgressListener;

import java.util.ArrayList;

public final class PlayerRightFragment	extends Fragment implements View.OnClickListener {

	private View rootView;
	private TextView lyricTextView;
	private LyricView lyricView;
	private View lyricErrorLayout;
	private TextView lyricTipsText;
	private Button reportErrorButton;
	private View arrowDownButton;
	private ToggleButton mobileToggle;
	private ToggleButton wifiToggle;
	private View openNetLayout;
	private View airplaneLayout;
	private NetworkStateReceiver networkReceiver;
	/**
	 * Static, so every instance shares it. Each constructor clears it, and onDestroy sets it after
	 * unregistering so a second unregister is skipped.
	 */
	private static boolean receiverUnregistered = false;

	private ImageView wifiImage;
	private ImageView mobileImage;
	/**
	 * Animation of the toggle image that was tapped last; NetworkStateReceiver stops it when the
	 * network comes up.
	 */
	AnimationDrawable loadingAnimation;
	/**
	 * Set by the toggles and cleared by showNetworkDisconnected; NetworkStateReceiver ignores all
	 * broadcasts while it is false.
	 */
	boolean waitingForNetwork = false;
	
	/**
	 * Starts as INIT so that the first showNormalState call, made in the constructor, passes its
	 * check and makes the lyric view visible.
	 */
	private LyricState state = LyricState.INIT;
	
	/**
	 * Until setLyricReady(true) is called, updateLyricLine ignores progress updates.
	 */
	private boolean lyricReady;
	
	public PlayerRightFragment() {
		// The whole view tree is built here with the application context, not in onCreateView, so
		// every view field is set when the constructor returns.
		this.rootView = LayoutInflater.from(AppContext.context).inflate(R.layout.layout_player_right, null);
		arrowDownButton = rootView.findViewById(R.id.player_right_arrow_down);
		arrowDownButton.setOnClickListener(this);
		lyricTextView = (TextView) rootView.findViewById(R.id.lyric_textview);
		lyricView = (LyricView) rootView.findViewById(R.id.lyric_view);
		lyricView.setTextSize((float) AppContext.getResources()
				.getDimensionPixelSize(R.dimen.player_lyric_size));
		// In ARGB, unplayed lines are white at partial alpha (0x88) and the current line is fully
		// opaque white.
		lyricView.setNormalColor(0x88FFFFFF);
		lyricView.setHighlightColor(0xFFFFFFFF);

		lyricErrorLayout = rootView.findViewById(R.id.layout_lyric_error);
		reportErrorButton = (Button) rootView.findViewById(R.id.btn_lyric_report_error);
		lyricTipsText = (TextView) rootView.findViewById(R.id.lyric_tips_textview);
		rootView.findViewById(R.id.btn_lyric_close_airplane).setOnClickListener(this);
		rootView.findViewById(R.id.lyric_close_airplane_img).setOnClickListener(this);
		rootView.findViewById(R.id.lyric_question_iv).setOnClickListener(this);
		reportErrorButton.setOnClickListener(this);

		openNetLayout = rootView.findViewById(R.id.lyric_open_net_layout);
		airplaneLayout = rootView.findViewById(R.id.layout_lyric_airplane);
		showNormalState();
		

		wifiImage = (ImageView) rootView.findViewById(R.id.open_wifi_imageview);
		mobileImage = (ImageView) rootView.findViewById(R.id.open_mobile_imageview);
		// Both images start as animated drawables. showNetworkDisconnected later swaps in static
		// images, so onClick sets the animation again before it casts getDrawable to
		// AnimationDrawable.
		mobileImage.setImageResource(R.drawable.open_mobileflow_anim);
		wifiImage.setImageResource(R.drawable.open_wifi_anim);
		networkReceiver = new NetworkStateReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.STATE_CHANGE");
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// The receiver is registered with the application context, so it stays registered until
		// onDestroy removes it.
		AppContext.context.registerReceiver(networkReceiver, filter);
		receiverUnregistered = false;
		wifiToggle = (ToggleButton) rootView.findViewById(R.id.wifi_toggle);
		wifiToggle.setOnClickListener(this);
		mobileToggle = (ToggleButton) rootView.findViewById(R.id.mobile_toggle);
		mobileToggle.setOnClickListener(this);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return rootView;
	}
	
	public final View findView(int resId) {
		return rootView == null ? null : rootView.findViewById(resId);
	}

	public final void setLyric(ProgressListener progressListener) {
		if (lyricView != null) {
			lyricView.setSeekListener(progressListener);
		}
	}

	/**
	 * progress goes straight to LyricView.seekToTime, and nothing moves until the lyrics are
	 * marked ready.
	 */
	public final void updateLyricLine(int progress, boolean playing) {
		if (lyricView != null) {
			if (lyricReady) {
				lyricView.seekToTime(progress, playing);
			}
		}
	}
	
	public final void setLyricReady(boolean ready) {
		lyricReady = ready;
	}

	/**
	 * Clears the lyric view first, then picks a panel by status. Status 4 or 5 shows the lyric
	 * lines, 3 shows the display lines, and 1 shows an empty lyric view. Status 6 shows a failure
	 * panel chosen by network state, and 7 shows the offline panel. Any other status leaves the
	 * view empty under the current panel. For example, status 6 with no connection and airplane
	 * mode on shows the airplane panel, while status 6 with a connection shows the report panel.
	 */
	public final void updateLyricState(com.bribeza.music.model.lyric.LyricState lyricResult) {
		if (lyricView != null) {
			lyricView.setLyrics((ArrayList) null);
			if (lyricResult.getStatus() == 4 || lyricResult.getStatus() == 5) {
				showNormalState();
				lyricView.setLyrics(lyricResult.getLyricLines());
			} else if (lyricResult.getStatus() == 3) {
				showNormalState();
				lyricView.setLyrics(lyricResult.getDisplayLines());
			} else if (lyricResult.getStatus() == 1) {
				showNormalState();
				lyricView.setLyrics((ArrayList) null);
			} else if (lyricResult.getStatus() == 6) {
				// With no connection, airplane mode gets its own panel that links to settings;
				// otherwise the open-network panel with the toggles is shown.
				if (!NetworkStatus.isConnected()) {
			        reportErrorButton.setClickable(true);
					if (NetworkStatus.isAirplaneModeOn()) {
						// Each panel branch is guarded by state, so a repeated status leaves texts
						// alone, for example the button text that showReportSubmitted set.
						if (this.state != LyricState.AIRPLANE) {
							this.state = LyricState.AIRPLANE;
							lyricTextView.setText(R.string.lyric_failed);
							lyricView.setVisibility(View.GONE);
							lyricErrorLayout.setVisibility(View.VISIBLE);
							lyricView.setVisibility(View.GONE);
							lyricErrorLayout.setVisibility(View.VISIBLE);
							lyricTipsText.setVisibility(View.VISIBLE);
							openNetLayout.setVisibility(View.GONE);
							reportErrorButton.setVisibility(View.GONE);
							lyricTipsText.setText(R.string.lyric_tips_airplane);
							airplaneLayout.setVisibility(View.VISIBLE);
						}
					} else {
						showNetworkDisconnected();
					}
				} else if (state != LyricState.REPORT) {
					this.state = LyricState.REPORT;
					reportErrorButton.setClickable(true);
					reportErrorButton.setText(R.string.lyric_report);
					lyricTextView.setText(R.string.lyric_failed);
					lyricView.setVisibility(View.GONE);
					lyricErrorLayout.setVisibility(View.VISIBLE);
					lyricTipsText.setVisibility(View.GONE);
					openNetLayout.setVisibility(View.GONE);
					airplaneLayout.setVisibility(View.GONE);
					reportErrorButton.setVisibility(View.VISIBLE);
				}
			} else if (lyricResult.getStatus() == 7) {
				reportErrorButton.setClickable(true);
				if (state != LyricState.OFFLINE) {
					this.state = LyricState.OFFLINE;
					reportErrorButton.setClickable(true);
					reportErrorButton.setText(R.string.turn_off_offline_title);
					lyricTextView.setText(R.string.lyric_failed);
					lyricView.setVisibility(View.GONE);
					lyricErrorLayout.setVisibility(View.VISIBLE);
					lyricTipsText.setVisibility(View.GONE);
					openNetLayout.setVisibility(View.GONE);
					airplaneLayout.setVisibility(View.GONE);
					reportErrorButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Asks for the current song's lyrics again, as the network coming back does; the answer
	 * redraws this page.
	 */
	public final void refresh() {
		EventBusHelper.postEvent(new LyricRefreshEvent());
	}

	/**
	 * Locks the button after a report; updateLyricState can make it clickable again on a later
	 * status 6 or 7 result.
	 */
	public final void showReportSubmitted(){
		if (reportErrorButton != null) {
			reportErrorButton.setText(R.string.lyric_after_report);
			reportErrorButton.setClickable(false);
		}
	}

	/**
	 * Does nothing when the page is already NORMAL. It only shows the lyric view and hides the
	 * error layout; NetworkStateReceiver also calls it when a network comes up.
	 */
	final void showNormalState() {
		if (state != LyricState.NORMAL) {
			this.state = LyricState.NORMAL;
			lyricView.setVisibility(View.VISIBLE);
			lyricErrorLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Resets the network panel to its starting look. It clears waitingForNetwork so the receiver
	 * goes quiet, puts static off images in place of the animations, and unchecks both toggles and
	 * makes them clickable again after a tap locked them.
	 */
	private void showNetworkDisconnected() {
		if (state != LyricState.OPENNET) {
			this.state = LyricState.OPENNET;
			waitingForNetwork = false;
			mobileImage.clearAnimation();
			wifiImage.clearAnimation();
			mobileImage.setImageResource(R.drawable.network_off);
			wifiImage.setImageResource(R.drawable.wifi_off);
			wifiToggle.setClickable(true);
			wifiToggle.setChecked(false);
			mobileToggle.setChecked(false);
			mobileToggle.setClickable(true);
			lyricView.setVisibility(View.GONE);
			lyricErrorLayout.setVisibility(View.VISIBLE);
			lyricTextView.setText(R.string.lyric_failed);
			lyricTipsText.setText(R.string.lyric_tips_network_disconnected);
			lyricTipsText.setVisibility(View.VISIBLE);
			openNetLayout.setVisibility(View.VISIBLE);
			reportErrorButton.setVisibility(View.GONE);
			airplaneLayout.setVisibility(View.GONE);
		}
	}

    private static void postReportRequest() {
		EventBusHelper.postEvent(new ReportLyricEvent());
    }

	/**
	 * True only when getSimState returns 5; any exception, including a missing telephony service,
	 * gives false.
	 */
	private static boolean isSimReady() {
		boolean simReady = false;
		try {
			simReady = 5 == ((TelephonyManager) AppContext.context
					.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
		} catch (Exception e) {
		}
		return simReady;
	}

	@Override
	public final void onClick(View v) {
		Intent intent;
		// Each tappable view is handled by its id, and most cases post an event for other parts of
		// the app instead of acting here.
		switch (v.getId()) {
			case R.id.player_right_arrow_down:
				EventBusHelper.postEvent(new CountChangedEvent(v.getId()));
				break;
			case R.id.lyric_close_airplane_img:
			case R.id.btn_lyric_close_airplane:
				StatsReporter.reportFunctionClick("lyric_go_to_airplane_click");
				// Above API 10 the general settings screen opens; older releases get an explicit
				// wireless-settings component with the VIEW action.
				if (Build.VERSION.SDK_INT > 10) {
					intent = new android.content.Intent(Settings.ACTION_SETTINGS);
				} else {
					intent = new Intent(Settings.ACTION_SETTINGS);
					intent.setComponent(new ComponentName("com.android.settings",
							"com.android.settings.WirelessSettings"));
					intent.setAction("android.intent.action.VIEW");
				}
				AppContext.context.startActivity(intent);

				// Shows the open-network panel at once, so the toggles are offered when the user
				// comes back from settings; the state check inside skips this if that panel is
				// already showing.
				showNetworkDisconnected();
				break;
			case R.id.btn_lyric_report_error:
				// The same button either reports a lyric error or leaves offline mode, depending
				// on which panel updateLyricState showed last.
				if (this.state == LyricState.OFFLINE) {
					EventBusHelper.postEvent(new TurnOffOfflineEvent());
				} else {
					postReportRequest();
				}
				break;
			case R.id.lyric_question_iv:
				StatsReporter.reportFunctionClick("lyric_question_click");
				postReportRequest();
				break;
			case R.id.wifi_toggle:
				// Set before either branch, so the receiver also reacts when Wi-Fi was already on
				// and the user picks a hotspot in settings.
				waitingForNetwork = true;
				if (NetworkStatus.isWifiEnabled()) {
					YoloToast
							.makeText(
									AppContext.context,
									"Wifi had been Opened,please connect valid hotspot.",
									0).toast.show();
					if(Build.VERSION.SDK_INT > 10) {
						intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
					} else {
						intent = new Intent(Settings.ACTION_SETTINGS);
						intent.setComponent(new ComponentName("com.android.settings",
								"com.android.settings.WirelessSettings"));
						intent.setAction("android.intent.action.VIEW");
					}
					AppContext.context.startActivity(intent);
				} else {
					// Wi-Fi is off, so the Wi-Fi image is animated, NetworkStatus is asked to turn
					// Wi-Fi on and the toggle is locked; only showNetworkDisconnected unlocks it.
					if (wifiImage != null) {
						// The drawable is set again because showNetworkDisconnected may have
						// replaced it with a static image, and the cast below needs the animation.
						wifiImage.setImageResource(R.drawable.open_wifi_anim);
						this.loadingAnimation = (AnimationDrawable) wifiImage
								.getDrawable();
						this.loadingAnimation.start();
						NetworkStatus.openWifi();
						wifiToggle.setClickable(false);
					}
				}
				break;
			case R.id.mobile_toggle:
				// Airplane mode, or a SIM that isn't reported ready, cancels the tap by unchecking
				// the toggle; only when neither applies is mobile data turned on and
				// waitingForNetwork set.
				if (NetworkStatus.isAirplaneModeOn()) {
					YoloToast.makeText(AppContext.context,
							"Before turning on mobile flow,please turn off AirPlane!", 0).toast
							.show();
					mobileToggle.setChecked(false);
				} else if (!isSimReady()) {
					YoloToast.makeText(AppContext.context, "\u60a8\u7684\u624b\u673a\u6ca1\u6709SIM\u5361\uff01", 0).toast
							.show();
					mobileToggle.setChecked(false);
				} else {
					mobileImage.setImageResource(R.drawable.open_mobileflow_anim);
					waitingForNetwork = true;
					loadingAnimation = (AnimationDrawable) mobileImage
							.getDrawable();
					loadingAnimation.start();
					NetworkStatus.openMobileData();
					mobileToggle.setClickable(false);
				}
				break;
		}
	}

    @Override
	public final void onDestroy() {
		super.onDestroy();
		// The static flag and the caught IllegalArgumentException both keep a repeated or
		// unmatched unregister from throwing during destruction.
		if (networkReceiver != null && !receiverUnregistered) {
			try {
				AppContext.context.unregisterReceiver(networkReceiver);
				receiverUnregistered = true;
            } catch (IllegalArgumentException e) {}
		}
	}
	
}
