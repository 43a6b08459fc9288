/*
 * Singleton screen for the settings page. It shows the default-player flag, the maximum number of
 * parallel downloads and the Wi-Fi-only flag, and applies changes to them. Setting this app as the
 * default player hands off to DefaultPlayerScreen. If another app is the default, a dialog first
 * asks to clear it; its ConfirmListener and CancelListener share the clearPending flag with
 * onRefresh. Download settings are saved in SettingsModel, pushed into NetworkStatus and the
 * download manager, and can pause running downloads; other handlers forward to MainController.
 */
package com.bribeza.music.controller;

import com.bribeza.base.platform.NetworkStatus;
import com.squareup.otto.Subscribe;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.DefaultPlayerHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.base.util.ToastUtil;
import com.bribeza.framework.ScreenManager;
import com.bribeza.framework.widget.dialog.AlertDialogBuilder;
import com.bribeza.framework.widget.dialog.ButtonClickListener;
import com.bribeza.framework.widget.dialog.DialogBuilder;
import com.bribeza.music.MainController;
import com.bribeza.music.network.event.BoolEvent;
import com.bribeza.music.network.event.ColorEvent;
import com.bribeza.music.network.event.CountChangedEvent;
import com.bribeza.music.network.event.ErrorEvent;
import com.bribeza.music.network.event.RefreshEvent;
import com.bribeza.music.network.event.SearchEvent;
import com.bribeza.music.network.event.TitleEvent;
import com.bribeza.music.network.event.ToggleEvent;
import com.bribeza.music.network.event.BadgeEvent;
import com.bribeza.music.network.event.SwipeEvent;
import com.bribeza.music.network.event.TimerEvent;
import com.bribeza.music.network.request.PlaybackPausedEvent;
import com.bribeza.music.network.request.PlaybackStartedEvent;
import com.bribeza.music.network.request.ListItemRequest;
import com.bribeza.music.network.request.RecommendRequest;
import com.bribeza.music.model.SettingsModel;
import com.bribeza.music.view.audio.SettingFragment;
import com.bribeza.music.gp.R;

public class SettingScreen extends BasePresenter {
    /**
     * Set by ConfirmListener once the system settings page has been opened. onRefresh reads and
     * resets it, and CancelListener reads it to decide whether to skip the cancel report.
     */
    boolean clearPending = false;

    /**
     * Package-private entry for SettingScreenHolder; the byte argument only selects this overload.
     */
    SettingScreen(byte unused) {
        this();
    }

    private SettingScreen() {
    }

    public static SettingScreen getInstance() {
        return SettingScreenHolder.INSTANCE;
    }

    @Override
    protected final void attach(ScreenManager sm) {
        super.attach(sm);
    }

    @Override
    protected final void detach(ScreenManager sm) {
        super.detach(sm);
        StatsReporter.reportUsageTimeFor("setting", stopNanos - startNanos);
    }

    @Subscribe
    public void onRefresh(RefreshEvent event) {
        // Only the first refresh after a confirmed clear is logged. Success means no default audio
        // package remains, and the flag is reset either way.
        if (clearPending) {
            if (StringUtils.isEmpty(DefaultPlayerHelper.getDefaultAudioPackage(AppContext.context))) {
                StatsReporter.reportSettingClick("clear_def_succ");
            } else {
                StatsReporter.reportSettingClick("clear_def_fail");
            }
            clearPending = false;
        }
        refreshSettingsView();
    }

    /**
     * Reads the current default-player state and the saved download settings and pushes them to
     * the settings fragment; does nothing when the fragment does not exist.
     */
    final void refreshSettingsView() {
        boolean isDefault;
        int maxDownload;
        boolean onlyWifi;

        isDefault = DefaultPlayerHelper.isDefaultAudioPlayer(AppContext.context);
        maxDownload = getModel().getSettings().record.getMaxTasks();
        onlyWifi = getModel().getSettings().record.isWifiOnly();
        SettingFragment fragment = getViewHolder().getSettingFragment();
        if (fragment != null) fragment.updateSettings(maxDownload, onlyWifi, isDefault);
    }

    @Subscribe
    public void onBoolEvent(BoolEvent event) {
        String message = "into set default player ,event check" + event.enabled;
        if (event.enabled) {//check setAsDefaultPlayer
            String packageName = DefaultPlayerHelper.getDefaultAudioPackage(AppContext.context);
            // The dialog appears only when another app is the default. With no default set, or
            // with this app already set, the flow goes straight to DefaultPlayerScreen.
            if (StringUtils.isNotEmpty(packageName) && !AppContext.context.getPackageName().equals(packageName)) {
                ButtonClickListener clearListener = new ConfirmListener(this, packageName);
                DialogBuilder builder = new AlertDialogBuilder(AppContext.context);
                builder.setTitle(R.string.setting_clear_default_player);
                builder.setCustomView(R.layout.dialog_clear_player_setting);
                builder.setPositiveButton(R.string.setting_clear_default_player_btn, clearListener);
                // The negative button has no listener of its own; CancelListener handles the
                // cancel case when the dialog is dismissed.
                builder.setNegativeButton(R.string.cancel, null);
                builder.dismissListener = new CancelListener(this);
                builder.createDialog().dialog.show();
            } else {
                getViewHolder().showSetDefault();
                showScreen(DefaultPlayerScreen.getInstance());
            }
        } else {//check setAsNOTDefaultPlayer
            // Turning the switch off clears the default directly and logs whether that worked.
            if (DefaultPlayerHelper.clearDefaultPlayer(AppContext.context)) {
                StatsReporter.reportSettingClick("cancel_def_succ");
            } else {
                StatsReporter.reportSettingClick("cancel_def_fail");
            }
        }
    }

    /**
     * Applies both download settings from one event: event.what is the maximum task count and
     * event.obj is the Wi-Fi-only flag. Each setting is saved only when it differs from the stored
     * one, and the Wi-Fi flag is also copied into NetworkStatus.wifiOnly. For example, what 3 and
     * TRUE against stored values of 2 and false saves both. On mobile data with one task queued it
     * then pauses all downloads and shows a toast, and the download manager gets 3 as its limit.
     */
    @Subscribe
    public void onToggleEvent(ToggleEvent event) {
        int value = event.what;
        // event.obj must be a non-null Boolean. Anything else throws on the cast or on unboxing.
        boolean wisOnlyWifi = ((Boolean) event.obj).booleanValue();
        SettingsModel settingsModel = getModel().getSettings();
        if (value != settingsModel.record.getMaxTasks()) {
            settingsModel.record.setMaxTasks(value);
            settingsModel.saveSettings();
        }
        settingsModel = getModel().getSettings();
        if (wisOnlyWifi != settingsModel.record.isWifiOnly()) {
            settingsModel.record.setWifiOnly(wisOnlyWifi);
            NetworkStatus.wifiOnly = wisOnlyWifi;
            settingsModel.saveSettings();
        }

        // only wifi download,but now not wifi , pause task
        if (wisOnlyWifi && !NetworkStatus.isWifi() && getModel().getDownloadManager().getTaskCount() > 0) {
            getModel().getDownloadManager().pauseAll();
            ToastUtil.showToastResource(R.string.set_download_only_wifi_pause_task_message, 0);
        }
        // The limit is handed to the download manager on every event, even when it is unchanged.
        getModel().getDownloadManager().setMaxTasks(value);
    }

    @Subscribe
    public void onSwipeEvent(SwipeEvent ignored) {
        ((MainController) manager).pop();
    }

    /**
     * The remaining handlers forward to MainController or its view holder, as in the other
     * screens; onTitleEvent also shows the WebViewPresenter screen.
     */
    @Subscribe
    public void onTimerEvent(TimerEvent ignored) {
        ((MainController) manager).openPlayer();
    }

    @Subscribe
    public void onListItemRequest(ListItemRequest request) {
        ((MainController) manager).onSongChanged(request);
    }

    @Subscribe
    public void onPlaybackStarted(PlaybackStartedEvent request) {
        ((MainController) manager).onPlayStarted(request);
    }

    @Subscribe
    public void onPlaybackPaused(PlaybackPausedEvent ignored) {
        ((MainController) manager).onPlaybackPaused();
    }

    @Subscribe
    public void onBadgeEvent(BadgeEvent ignored) {
        ((MainController) manager).showPlayListDialog();
    }

    @Subscribe
    public void onColorEvent(ColorEvent event) {
        ((MainController) manager).onPlaySong(event);
    }

    @Subscribe
    public void onCountChangedEvent(CountChangedEvent event) {
        ((MainController) manager).onPlayerClick(event);
    }

    @Subscribe
    public void onErrorEvent(ErrorEvent ignored) {
        ((MainController) manager).getViewHolder().goBack();
    }

    @Subscribe
    public void onSearchEvent(SearchEvent event) {
        ((MainController) manager).getViewHolder().showFeedback(event);
    }

    @Subscribe
    public void onTitleEvent(TitleEvent event) {
        ((MainController) manager).getViewHolder().showHotMusicDetail(event);
        showScreen(WebViewPresenter.getInstance());
    }

    @Subscribe
    public void onRecommendRequest(RecommendRequest ignored) {
        ((MainController) manager).finishActivity();
    }
}
