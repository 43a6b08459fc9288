/*
 * A singleton presenter for the web view screen. It forwards bus events to MainController or its
 * view holder and handles the back key inside the second web view. Each @Subscribe method maps one
 * event type to one call, and on detach it reports how long the screen was attached.
 */
package com.bribeza.music.controller;

import com.squareup.otto.Subscribe;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.ScreenManager;
import com.bribeza.music.MainFragmentManager;
import com.bribeza.music.network.event.BadgeEvent;
import com.bribeza.music.network.event.ColorEvent;
import com.bribeza.music.network.event.CountChangedEvent;
import com.bribeza.music.network.event.DialogEvent;
import com.bribeza.music.network.event.ErrorEvent;
import com.bribeza.music.network.event.CloseMainPanelEvent;
import com.bribeza.music.network.event.SpinnerEvent;
import com.bribeza.music.network.event.TimerEvent;
import com.bribeza.music.network.event.TitleEvent;
import com.bribeza.music.network.request.PlaybackPausedEvent;
import com.bribeza.music.network.request.PlaybackStartedEvent;
import com.bribeza.music.network.request.ListItemRequest;
import com.bribeza.music.network.request.RecommendRequest;
import com.bribeza.music.view.SecondWebView;
import com.bribeza.music.view.SecondWebViewFragment;

public class WebViewPresenter extends BasePresenter {
    /**
     * Package-private so ControllerHolder can build the single instance; the byte is ignored.
     */
    WebViewPresenter(byte b) {
        this();
    }

    private WebViewPresenter() {
    }

    /**
     * Returns the instance held by ControllerHolder, created when that class is first initialized.
     */
    public static WebViewPresenter getInstance() {
        return ControllerHolder.INSTANCE;
    }

    @Override
    protected final void attach(ScreenManager screenManager) {
        super.attach(screenManager);
    }

    @Override
    protected final void detach(ScreenManager screenManager) {
        // super.detach runs first because it sets stopNanos; reporting before it would use the
        // previous stop time, or 0.
        super.detach(screenManager);
        StatsReporter.reportUsageTimeFor("webview", this.stopNanos - this.startNanos);
    }

    @Subscribe
    public void onCloseMainPanel(CloseMainPanelEvent event) {
        getController().getViewHolder().closeMainPanel();
    }

    @Subscribe
    public void onPageFinished(ErrorEvent errorEvent) {
        getController().getViewHolder().goBack();
    }

    @Override
    public final boolean handlesBack() {
        // Looks up the web detail fragment through its reference; a cleared reference or a missing
        // fragment leaves webView null.
        MainFragmentManager controller = getViewHolder();
        SecondWebView webView = null;
        if (controller.webDetailRef != null) {
            SecondWebViewFragment secondWebViewFragment = (SecondWebViewFragment) controller.webDetailRef.get();
            if (secondWebViewFragment != null) {
                webView = secondWebViewFragment.getWebView();
            }
        }
        boolean z = false;
        // Returns false when there is no web view, no history or an error page. A page still
        // loading is stopped and false is still returned; only an actual goBack returns true.
        if (webView == null || !webView.canGoBack() || webView.getErrorPage()) {
            z = false;
        } else if (webView.getLoading()) {
            webView.stopLoading();
        } else {
            webView.goBack();
            z = true;
        }
        return z;
    }

    @Subscribe
    public void onRefreshRequested(SpinnerEvent spinnerEvent) {
        // A SpinnerEvent pops the current screen from the controller.
        getController().pop();
    }

    @Subscribe
    public void onItemSelected(DialogEvent dialogEvent) {
        // The event's obj must be a MusicItem, or the cast throws; the song is removed by its file
        // path.
        getModel().getMusicModel().removeSong(((com.bribeza.music.model.playlist.MusicItem) dialogEvent.obj).getFilepath());
    }

    @Subscribe
    public void onPlaybackChanged(TimerEvent timerEvent) {
        getController().openPlayer();
    }

    @Subscribe
    public void onPlayerStateChanged(ListItemRequest listItemRequest) {
        getController().onSongChanged(listItemRequest);
    }

    @Subscribe
    public void onPlaybackStarted(PlaybackStartedEvent event) {
        getController().onPlayStarted(event);
    }

    @Subscribe
    public void onPlaybackPaused(PlaybackPausedEvent event) {
        getController().onPlaybackPaused();
    }

    @Subscribe
    public void onListRefreshed(BadgeEvent badgeEvent) {
        getController().showPlayListDialog();
    }

    @Subscribe
    public void onSongUpdated(ColorEvent colorEvent) {
        getController().onPlaySong(colorEvent);
    }

    @Subscribe
    public void onSongRemoved(CountChangedEvent countChangedEvent) {
        getController().onPlayerClick(countChangedEvent);
    }

    @Subscribe
    public void onThemeChanged(TitleEvent titleEvent) {
        getController().getViewHolder().showHotMusicDetail(titleEvent);
        // Passes the ControllerHolder instance to showScreen after the detail content is set up.
        showScreen(ControllerHolder.INSTANCE);
    }

    @Subscribe
    public void onSettingsChanged(RecommendRequest recommendRequest) {
        getController().finishActivity();
    }
}
