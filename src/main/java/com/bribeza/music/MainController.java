/*
 * Coordinates the main music screen. It builds the view holder, model hub, mini player and
 * receivers in setup, and forwards activity lifecycle calls to the session tracker and models.
 * Otto @Subscribe handlers turn bus events into model calls, screen pushes and view updates.
 * Download requests collect in pendingSongs and are checked in one batch through a main-looper
 * Handler before tasks are added. bootstrap runs once the app is booted or visible: it starts
 * online work when remote config allows it and may offer the default-player dialog. setup must run
 * before initModels or any event, because both read the fields that setup assigns.
 */
package com.bribeza.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.squareup.otto.Subscribe;
import com.tool.core.init.ToolInitializer;
import com.tool.theme.ThemeManager;
import com.tool.ui.flux.FluxDispatcher;
import com.tool.ui.flux.DispatcherHolder;
import com.bribeza.base.FlagStore;
import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.crash.CrashSdkFacade;
import com.bribeza.base.platform.NetworkStatus;
import com.bribeza.base.platform.PlatformInfo;
import com.bribeza.base.platform.StoragePaths;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.BrowserHelper;
import com.bribeza.base.util.DefaultPlayerHelper;
import com.bribeza.base.util.DelayedRunner;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.ExceptionUtils;
import com.bribeza.base.util.FileUtils;
import com.bribeza.base.util.InstallTracker;
import com.bribeza.base.util.LauncherShortcutHelper;
import com.bribeza.base.util.PackageUtil;
import com.bribeza.base.util.ScreenUtil;
import com.bribeza.base.util.SharedPrefsHelper;
import com.bribeza.base.util.DeviceIdTask;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.base.util.TaskScheduler;
import com.bribeza.base.util.ToastUtil;
import com.bribeza.remoteconfig.ListRefresher;
import com.bribeza.remoteconfig.RemoteConfigLoader;
import com.bribeza.download.DownloadTask;
import com.bribeza.analytics.SessionTracker;
import com.bribeza.music.update.AppUpdater;
import com.bribeza.music.update.LyricsUpdater;
import com.bribeza.framework.BusMessage;
import com.bribeza.framework.ScreenManager;
import com.bribeza.framework.widget.CategorySelector;
import com.bribeza.framework.widget.MultistateButton;
import com.bribeza.framework.widget.dialog.AlertDialogBuilder;
import com.bribeza.framework.widget.dialog.DialogBuilder;
import com.bribeza.framework.widget.homepage.ChartItem;
import com.bribeza.framework.widget.homepage.TopLayout;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.network.query.TrackRequest;
import com.bribeza.music.network.query.SongSearchRequest;
import com.bribeza.music.network.event.HideOnlineMenuEvent;
import com.bribeza.music.network.query.OnlineEnabledEvent;
import com.bribeza.music.network.event.LyricRequestEvent;
import com.bribeza.music.network.query.LyricStateEvent;
import com.bribeza.music.network.event.NetworkEvent;
import com.bribeza.music.network.event.OpenUrlEvent;
import com.bribeza.music.network.query.CheckLyricsUpdateEvent;
import com.bribeza.music.network.event.ShowOnlineMenuEvent;
import com.bribeza.music.network.event.SongPlayedEvent;
import com.bribeza.music.network.request.SongItemRequest;
import com.bribeza.music.network.request.SongPageRequest;
import com.bribeza.music.network.request.EarphoneTypeEvent;
import com.bribeza.music.network.request.LoadLocalSongsEvent;
import com.bribeza.music.network.event.PlaylistChangedEvent;
import com.bribeza.music.network.request.PlaybackStartedEvent;
import com.bribeza.music.network.request.PlaylistEmptyEvent;
import com.bribeza.music.network.query.ReloadQueueEvent;
import com.bribeza.music.network.request.ListItemRequest;
import com.bribeza.music.network.request.SongUpdatedEvent;
import com.bribeza.music.network.event.ActivityVisibleEvent;
import com.bribeza.music.network.event.SongListSelectionEvent;
import com.bribeza.music.network.event.CheckAppUpdateEvent;
import com.bribeza.music.network.event.BootFinishedEvent;
import com.bribeza.music.network.event.CancelDownloadEvent;
import com.bribeza.music.network.event.ModeBindEvent;
import com.bribeza.music.network.event.GenreChangeEvent;
import com.bribeza.music.network.event.DeleteAlbumEvent;
import com.bribeza.music.network.event.DeleteArtistEvent;
import com.bribeza.music.network.event.DeleteFolderEvent;
import com.bribeza.music.network.event.DeleteSongEvent;
import com.bribeza.music.network.event.JsonEvent;
import com.bribeza.music.network.event.DownloadOnlineSongEvent;
import com.bribeza.music.network.event.EarphoneCheckEvent;
import com.bribeza.music.network.event.ExactSearchEvent;
import com.bribeza.music.network.event.PlayModeEvent;
import com.bribeza.music.network.event.IdleEvent;
import com.bribeza.music.network.event.LyricRefreshEvent;
import com.bribeza.music.network.event.SortEvent;
import com.bribeza.music.network.event.OpenHotMusicEvent;
import com.bribeza.music.network.event.TabEvent;
import com.bribeza.music.network.event.OpenLocalShareEvent;
import com.bribeza.music.network.event.SongQueueEvent;
import com.bribeza.music.network.event.PauseBackgroundWorkEvent;
import com.bribeza.music.network.event.ColorEvent;
import com.bribeza.music.network.event.CountChangedEvent;
import com.bribeza.music.network.event.PlayerPanelEvent;
import com.bribeza.music.network.event.PlayerReadyEvent;
import com.bribeza.music.network.event.RestoreViewsEvent;
import com.bribeza.music.network.event.ResumeBackgroundWorkEvent;
import com.bribeza.music.network.event.RingtoneResultEvent;
import com.bribeza.music.network.event.ShowAboutEvent;
import com.bribeza.music.network.event.ShowEarphoneDialogEvent;
import com.bribeza.music.network.event.ShowFeedbackEvent;
import com.bribeza.music.network.event.ShowMoreDialogEvent;
import com.bribeza.music.network.event.ShowRingtoneEvent;
import com.bribeza.music.network.event.ShowSearchEvent;
import com.bribeza.music.network.event.ShowShareEvent;
import com.bribeza.music.network.event.ShowSleepTimerEvent;
import com.bribeza.music.network.event.NotificationEvent;
import com.bribeza.music.network.event.TopLayoutReadyEvent;
import com.bribeza.music.network.event.FavoritesEvent;
import com.bribeza.music.network.event.HistoryEvent;
import com.bribeza.music.network.event.ShowNewAddEvent;
import com.bribeza.music.network.event.ShowAllSongsEvent;
import com.bribeza.music.network.event.TurnOffOfflineEvent;
import com.bribeza.music.network.event.ReportLyricEvent;
import com.bribeza.music.network.event.ShowSoundEnhanceEvent;
import com.bribeza.music.network.event.ShowScanEvent;
import com.bribeza.music.network.query.ShowUpgradeDownloadEvent;
import com.bribeza.music.network.query.InstallApkEvent;
import com.bribeza.music.network.query.ShowLyricsUpgradeEvent;
import com.bribeza.music.image.loader.AlbumHqUpdater;
import com.bribeza.music.image.loader.EarphoneController;
import com.bribeza.music.image.loader.ImageLoader;
import com.bribeza.music.image.loader.ImageLoaderHelper;
import com.bribeza.music.image.loader.ListRequest;
import com.bribeza.music.image.loader.OnlineListLoader;
import com.bribeza.music.image.loader.PlayerPanel;
import com.bribeza.music.image.loader.LyricProgressListener;
import com.bribeza.music.image.loader.ModeIndexListener;
import com.bribeza.music.image.loader.PlayerLyricCompleteListener;
import com.bribeza.music.image.loader.ProgressTickListener;
import com.bribeza.music.image.loader.SeekBarListener;
import com.bribeza.music.image.loader.SwallowTouchListener;
import com.bribeza.music.image.loader.SearchManager;
import com.bribeza.music.SearchType;
import com.bribeza.music.image.loader.SongAlbumLoader;
import com.bribeza.music.controller.BootScreen;
import com.bribeza.music.controller.DefaultPlayerScreen;
import com.bribeza.music.controller.DownloadController;
import com.bribeza.music.controller.GuideController;
import com.bribeza.music.controller.LibraryScreen;
import com.bribeza.music.controller.MineController;
import com.bribeza.music.controller.OnlineListController;
import com.bribeza.music.controller.PlayerScreen;
import com.bribeza.music.controller.SettingScreen;
import com.bribeza.music.controller.ThemeController;
import com.bribeza.music.controller.WebViewController;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.DownloadManager;
import com.bribeza.music.model.EarphoneModel;
import com.bribeza.music.model.FeatureSwitches;
import com.bribeza.music.model.HomeDataModel;
import com.bribeza.music.model.Loadable;
import com.bribeza.music.model.LocalModel;
import com.bribeza.music.model.LyricsModel;
import com.bribeza.music.model.ModelHub;
import com.bribeza.music.model.MusicModel;
import com.bribeza.music.model.PlaylistStore;
import com.bribeza.music.model.SettingsModel;
import com.bribeza.music.model.chart.AlbumChartName;
import com.bribeza.music.model.chart.ChartCatalog;
import com.bribeza.music.model.chart.ChartCategory;
import com.bribeza.music.model.chart.ListKind;
import com.bribeza.music.model.chart.ChartFilter;
import com.bribeza.music.model.chart.SongChartName;
import com.bribeza.music.model.chart.item.AlbumList;
import com.bribeza.music.model.chart.item.Album;
import com.bribeza.music.model.chart.item.Music;
import com.bribeza.music.model.chart.item.KeywordList;
import com.bribeza.music.model.chart.item.MusicList;
import com.bribeza.music.model.chart.item.NormalizedMusic;
import com.bribeza.music.model.chart.item.PlaylistList;
import com.bribeza.music.model.library.FolderMonitor;
import com.bribeza.music.model.library.item.AlbumItem;
import com.bribeza.music.model.library.item.ArtistItem;
import com.bribeza.music.model.library.item.FolderItem;
import com.bribeza.music.model.library.store.MediaSourceManager;
import com.bribeza.music.model.lyric.LyricState;
import com.bribeza.music.model.playback.SettingsRecord;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.model.playlist.MusicItemList;
import com.bribeza.music.service.local.MediaScanner;
import com.bribeza.music.service.local.YoloIntentService;
import com.bribeza.music.service.playback.PlaybackClient;
import com.bribeza.music.service.playback.EqualizerHelper;
import com.bribeza.music.view.download.DownloadMainFragment;
import com.bribeza.music.view.homepage.AlbumListFragment;
import com.bribeza.music.view.homepage.CategoryListFragment;
import com.bribeza.music.view.homepage.HomepagePlaylistFragment;
import com.bribeza.music.view.homepage.HotMusicFragment;
import com.bribeza.music.view.mine.MineTab;
import com.bribeza.music.view.mine.PlayListCallback;
import com.bribeza.music.view.mine.PlaybackStateListener;
import com.bribeza.music.view.music.EqualizerDialog;
import com.bribeza.music.view.music.LyricReportDialog;
import com.bribeza.music.view.music.LyricView;
import com.bribeza.music.view.music.MoreOptionsDialog;
import com.bribeza.music.view.music.MusicMainFragment;
import com.bribeza.music.view.music.PlayListDialog;
import com.bribeza.music.view.player.PlayerCenterFragment;
import com.bribeza.music.view.player.PlayerRightFragment;
import com.bribeza.music.view.audio.SettingFragment;
import com.bribeza.music.popup.YoloToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements Handler.Callback so that messageHandler delivers its delayed message 0 to
 * handleMessage on the main thread. That message is the batching step for download requests.
 */
public class MainController extends ScreenManager implements Handler.Callback {
    // Launch counts at which the set-default-player dialog is offered; kept sorted for binarySearch.
    private static final int[] settingValues = {3, 20, 50, 80, 200};
    /**
     * Assigned in setup before EventBusHelper.register. Handlers reach it without null checks
     * because it is set before the bus can deliver anything.
     */
    ModelHub models;
    /**
     * Holds the package, shutdown and connectivity receivers that setup registers on the
     * application context. onDestroy unregisters each one in its own try block.
     */
    private PackageReceivers packageReceivers;
    private MainFragmentManager viewHolder;
    /**
     * Created in setup, but its views are looked up only in onPlayerReady. Code that touches those
     * views checks initialized first. onStop reads initialized with no null check, so setup must
     * have run before the activity stops.
     */
    private PlayerPanel miniPlayer;
    private SessionTracker sessionTracker;
    /**
     * Raw lists created on first add. Add skips an entry that is already present (by equals), so a
     * listener is notified at most once per change. Both stay null until something registers.
     */
    private ArrayList playListCallbacks;
    private ArrayList playbackStateListeners;
    EarphoneController earphoneController;
    /**
     * One-shot guard. bootstrap runs from both onBootFinished and onActivityVisible, and this
     * keeps the remote config request to the first call.
     */
    private boolean configRequested = false;
    /**
     * Same one-shot role as configRequested, for the crash report scheduling in bootstrap.
     */
    private boolean crashReportScheduled = false;
    private boolean onlineStarted = false;
    /**
     * Set in onOpenRenvania before another activity starts. While true, onStart, onPause and
     * onStop skip the session tracker and model calls. onResume clears it only after its own
     * check, so the first resume after returning is skipped as well.
     */
    private boolean suppressNavigation = false;
    /**
     * Bound to the main looper with this class as its callback. what 0 is the only message used:
     * each new download request removes the queued one and posts it again, which batches bursts of
     * requests.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper(), this);
    /**
     * Songs waiting for the download check in handleMessage. onDownloadJson and
     * onDownloadOnlineSong add to it, handleMessage drops invalid entries, and
     * startPendingDownloads empties it once tasks are handed off.
     */
    List pendingSongs = new ArrayList<>();
    /**
     * These three callbacks are registered on LocalModel in initModels before localModel.reload,
     * so they already receive the first load.
     */
    Loadable songsListener = new SongsLoadedCallback(this);
    Loadable albumsListener = new AlbumsLoadedCallback(this);
    Loadable foldersListener = new FoldersLoadedCallback(this);
    private boolean pendingStart = false;
    private MainActivity activity;

    /**
     * Reports how many local songs are loaded, as 0 while the list is still null. On a new install
     * the same count is also reported as the first-launch count.
     */
    static void reportLocalSongCount(MainController controller) {
        int count = 0;
        ArrayList songs = controller.models.getLocalModel().songs;
        if (songs != null) {
            count = songs.size();
        }
        StatsReporter.reportLocalSongCount(count);
        if (InstallTracker.isNewInstall(AppContext.context)) {
            StatsReporter.reportFirstLaunchSongCount(count);
        }
    }

    /**
     * Static entry into the private startPendingDownloads. Passing true skips the wifi-only
     * confirmation check.
     */
    static void startDownloads(MainController controller, boolean confirmed) {
        controller.startPendingDownloads(confirmed);
    }

    /**
     * Reports the share of local albums that have a cover path. Example: 4 albums, 3 with a
     * non-empty coverPath, gives 3 / 4 = 0.75. A null or empty list reports nothing, and a list
     * where no album has a cover reports 0.0.
     */
    static void reportAlbumCoverRate(MainController controller) {
        ArrayList albums = controller.models.getLocalModel().albums;
        if (albums != null) {
            int size = albums.size();
            if (size > 0) {
                int withCover = 0;
                for (AlbumItem album : (ArrayList<AlbumItem>) albums) {
                    // Null entries still count in size but never in withCover, so they lower the
                    // rate.
                    withCover = album != null && !TextUtils.isEmpty(album.coverPath) ? withCover + 1 : withCover;
                }
                StatsReporter.reportAlbumCoverRate(withCover > 0 ? (float) withCover / size : 0.0F);
            }
        }
    }

    static void reportEqualizerPreset(MainController controller) {
        StatsReporter.reportEqualizerPreset(controller.models.getMusicModel().getEqualizerPreset());
    }

    /**
     * Reads the stored tab name from the private "local_prefer" preferences. It falls back to
     * MineTab.歌曲.name() when nothing has been stored.
     */
    static void reportLocalTab() {
        SharedPreferences sharedPreferences = AppContext.context.getSharedPreferences("local_prefer", 0);
        if (sharedPreferences != null) {
            StatsReporter.reportLocalTab(sharedPreferences.getString("local_prefer_tab", MineTab.歌曲.name()));
        }
    }

    /**
     * Reports the stored sort value, falling back to 1 when the key is absent. initModels reads
     * the same key with a fallback of 0.
     */
    static void reportLocalSort() {
        SharedPreferences sharedPreferences = AppContext.context.getSharedPreferences("local_prefer", 0);
        if (sharedPreferences != null) {
            StatsReporter.reportLocalSort(sharedPreferences.getInt("local_prefer_sort", 1));
        }
    }

    /**
     * Builds a VIEW intent for an audio/mpeg file URI and asks the package manager which activity
     * would handle it. The matching package name is reported. Only resolution is queried, so the
     * file itself is never opened. Any exception is swallowed so that this report cannot break the
     * caller.
     */
    static void reportDefaultPlayer() {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(Uri.fromFile(new File("/sdcard/music/null.mp3")), "audio/mpeg");
            ResolveInfo info = AppContext.context.getPackageManager().resolveActivity(intent, 65536);
            if (info != null) {
                StatsReporter.reportDefaultPlayer(info.activityInfo.packageName);
            }
        } catch (Throwable e) {}
    }

    /**
     * Only keeps the activity. Views, models and receivers are all built later, in setup.
     */
    public MainController(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns the model hub created in setup, or null if setup has not run yet.
     */
    public final ModelHub logStack() {
        return models;
    }

    public final MainFragmentManager getViewHolder() {
        return viewHolder;
    }

    /**
     * Runs at boot and again when the activity becomes visible. The config load and crash report
     * are guarded by flags, but the stats task, startOnline, the dialog check, the counter
     * increment and the boot events repeat on each call.
     */
    private void bootstrap() {
        TaskScheduler.post(0, new StatsReportTask(this));
        if (!configRequested) {
            configRequested = true;
            if (!RemoteConfigLoader.isLoaded()) {
                RemoteConfigLoader.load();
            }
        }
        if (!crashReportScheduled) {
            crashReportScheduled = true;
            CrashSdkFacade.scheduleReport();
        }
        startOnline();
        // The counter is read before it is incremented below, so the check sees the value from
        // before this call.
        int count = FlagStore.readInt("126d846dcf9411ca8151ad0785b5e023");
        // Example: a stored count of 20 is found at index 1, so the dialog is offered if this app
        // is not the default audio player. A count of 21 gives a negative result and no dialog.
        if (Arrays.binarySearch(settingValues, count) >= 0 && !DefaultPlayerHelper.isDefaultAudioPlayer(activity)) {
            DialogBuilder dialog = new AlertDialogBuilder(activity);
            dialog.setTitle(R.string.setting_set_default);
            dialog.setMessage(R.string.setting_set_default_dialog);
            dialog.setPositiveButton(R.string.setting_set_default_btn, new DefaultPlayerSetupListener(this));
            dialog.dismissListener = new DefaultPlayerDismissListener(this);
            dialog.createDialog().dialog.show();
        }
        // Incremented after the check on every bootstrap call, including the second call a single
        // launch can make through onActivityVisible.
        FlagStore.incrementCounter("126d846dcf9411ca8151ad0785b5e023");
        StatsReporter.reportSystemInfo(true);
        StatsReporter.reportCustomEvent("boot", "bootup");
        StatsReporter.reportCustomEvent("boot", "afterinit");
    }

    /**
     * Starts the online work once, and loads the online home, when remote config has not disabled
     * online mode: at bootstrap, and when config turns it on during the run (onOnlineEnabled).
     */
    private void startOnline() {
        // Online work starts only when remote config has not disabled it. onlineStarted stays
        // false while online is disabled, so a later call can still start it.
        if (!onlineStarted && !RemoteConfigLoader.isGoogleHomeUrl()) {
            onlineStarted = true;
            AppUpdater.check(models.getDownloadManager(), false);
            LyricsUpdater.check(models.getDownloadManager(), false);
            ListRefresher.start(models.getHomeDataModel());
            AlbumHqUpdater.getInstance().scheduleUpdate();
        }
        // Unlike the one-shot block above, this part runs on every call while online mode is not
        // disabled. A later onOnlineEnabled therefore reloads the home model and refreshes the
        // list again.
        if (!RemoteConfigLoader.isGoogleHomeUrl()) {
            HomeDataModel model = models.getHomeDataModel();
            if (!model.isLoaded()) {
                model.load();
            }
            // Counts as filled only when all four chart lists are non-null and non-empty. If any
            // one of them is missing, the music, playlist and keyword data are read again from the
            // local "home" store. Album data is not part of that reread.
            boolean filled = model.charts.getAlbumLists() != null
                    && model.charts.getMusicLists() != null
                    && model.charts.getPlaylistLists() != null
                    && model.charts.getKeywordLists() != null
                    && !model.charts.getAlbumLists().isEmpty()
                    && !model.charts.getMusicLists().isEmpty()
                    && !model.charts.getPlaylistLists().isEmpty()
                    && !model.charts.getKeywordLists().isEmpty();
            if (!filled) {
                model.charts.getMusicData();
                model.charts.getPlaylistData();
                model.charts.getKeywordData();
                model.store.read("home", "music", model.charts.getMusicData());
                model.store.read("home", "playlist", model.charts.getPlaylistData());
                model.store.read("home", "keyword", model.charts.getKeywordData());
            }
            // viewHolder.musicFragment must exist here, since it is dereferenced without a check.
            viewHolder.musicFragment.getMusicListView().refreshAdapter();
            // Runs on every pass through this block, not only the first. On the first call it
            // follows the start made in the one-shot block above.
            ListRefresher.start(models.getHomeDataModel());
        }
    }

    /**
     * Acts only on a VIEW intent that carries a data URI; a null intent or any other action does
     * nothing. Adding the song happens in AddUriSongTask on the scheduler, and the launch source
     * is reported as "invoke" first.
     */
    public final void handleViewIntent(Intent intent) {
        if (intent != null && "android.intent.action.VIEW".equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                StatsReporter.reportLaunchSource("invoke");
                TaskScheduler.post(1, new AddUriSongTask(this, uri));
            }
        }
    }

    /**
     * Initializes screen metrics from the activity, then restores the fragments held by
     * viewHolder.
     */
    public final void restoreState() {
        SessionTracker.idleHook();
        ScreenUtil.init(activity);
        viewHolder.restore();
        SessionTracker.idleHook();
    }

    /**
     * Must run after setup, since it uses models and the activity. It registers the library
     * callbacks, repairs the settings, starts local scanning and the download manager, and creates
     * the launcher shortcut once.
     */
    public final void initModels() {
        SessionTracker.idleHook();
        MainActivity activity = this.activity;
        FlagStore.readString("f0451956b9a89f3a3be79eab63dfcac3");
        // When either the stored key or the stored token is empty, DeviceIdTask runs in the
        // background. It is told which of the two values is missing.
        String cloudKey = FlagStore.readString("f0451956b9a89f3a3be79eab63dfcac3");
        String token = FlagStore.readString("0a20d0a1f0f6beee0016fdc1ec72a1ae");
        boolean keyMissing = StringUtils.isEmpty(cloudKey);
        boolean tokenMissing = StringUtils.isEmpty(token);
        if (keyMissing || tokenMissing) {
            TaskScheduler.execute(new DeviceIdTask(keyMissing, activity, tokenMissing));
        }
        this.models.getLocalModel().addSongsListener(songsListener);
        this.models.getLocalModel().addAlbumsListener(albumsListener);
        this.models.getLocalModel().addFoldersListener(foldersListener);
        if (InstallTracker.isNewInstall(this.activity)) {
            // Applied only on a new install, so an existing user's stored startup mode is kept.
            this.models.getMusicModel().applyStartupMode(4);
        }
        ModelHub hub = this.models;
        SettingsModel settings = hub.settingsModel;
        SessionTracker.idleHook();
        // Defaults are written when the stored settings fail to load or load as a blank
        // SettingsRecord. This must run before the download queue reads getMaxTasks below, so the
        // first run gets 3.
        if (!settings.framework.read("config", "setting", settings.record) || settings.record.equals(new SettingsRecord())) {
            settings.record.setSkinName("handi");
            settings.record.setDownloadDir(StoragePaths.peekInstance().getDownloadDir());
            settings.record.setMaxTasks(3);
            settings.record.setWifiOnly(false);
            settings.record.setCurrentList("local");
            settings.record.setLyricEnabled(false);
            settings.saveSettings();
        }
        // Copies the wifi-only setting into NetworkStatus once at startup. onNetworkChanged reads
        // the settings record directly instead of this copy.
        NetworkStatus.wifiOnly = settings.record.isWifiOnly();
        SessionTracker.idleHook();
        LocalModel localModel = hub.localModel;
        SessionTracker.idleHook();
        MediaSourceManager.getInstance().loadSolution();
        // Restores the saved local sort order, or 0 when none is stored, before reload so the
        // first listing uses it.
        localModel.sortOrder = AppContext.context.getSharedPreferences("local_prefer", 0).getInt("local_prefer_sort", 0);
        // The local receiver is registered for these four actions before reload, so broadcasts
        // sent during the first load are not missed.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_DB_DATA_CHANGED");
        filter.addAction("ACTION_SORT_CHANGED");
        filter.addAction("ACTION_PLAY_HISTORY_UPDATED");
        filter.addAction("ACTION_DB_SOLUTION_CHANGED");
        localModel.receiver = new LocalModel.LocalBroadcastReceiver(localModel);
        LocalBroadcastManager.getInstance(AppContext.appContext).registerReceiver(localModel.receiver, filter);
        localModel.reload();
        FolderMonitor.getInstance().startScan();
        SessionTracker.idleHook();
        SettingsModel.init();
        MusicModel musicModel = hub.musicModel;
        MusicModel.init();
        // The manager is started first and then given the task limit from settings, which is 3 on
        // a first run because of the defaults written above.
        hub.downloadManager.start();
        hub.downloadManager.setMaxTasks(hub.settingsModel.record.getMaxTasks());
        LyricsModel lyricsModel = hub.lyricsModel;
        LyricsModel.init();
        hub.playlistStore.register();
        CrashSdkFacade.markForeground();
        // The shortcut is added once. The flag set right after it keeps later launches from adding
        // it again.
        if (!FlagStore.isFlagSet("54733fcd5102174eab7a96c682f0b83e")) {
            LauncherShortcutHelper.addShortcut(this.activity);
            FlagStore.setFlag("54733fcd5102174eab7a96c682f0b83e", true);
        }
        SessionTracker.idleHook();
    }

    /**
     * Returns true after showing the download notification and moving the task to the back while
     * downloads are running. It returns false, doing nothing, when no download is active.
     */
    public final boolean handleBack() {
        boolean handled = true;
        if (models.getDownloadManager().isDownloading()) {
            models.getDownloadManager().showNotification();
            activity.moveTaskToBack(true);
        } else {
            handled = false;
        }
        return handled;
    }

    public final void refreshRightPage() {
        viewHolder.musicFragment.getPlayerThirdPage().refresh();
    }

    /**
     * Reloads lyrics for the current song's file path. Nothing happens when no song is current.
     */
    @Subscribe
    public void onLyricRefresh(LyricRefreshEvent event) {
        MusicItem current = getCurrentSong();
        if (current != null) {
            models.lyricsModel.reloadLyrics(current.getFilepath());
        }
    }

    /**
     * Delegates to the playback client and may return null when nothing is queued.
     */
    public final MusicItem getCurrentSong() {
        return models.getMusicModel().getPlayback().getCurrentSong();
    }

    public final PlayerPanel getMiniPlayer() {
        return miniPlayer;
    }

    /**
     * The mini player's progress is refreshed only when its views are bound and the current screen
     * is MineController or WebViewController. The Flurry session starts even while
     * suppressNavigation is set.
     */
    @Override
    public final void onStart() {
        super.onStart();
        if (!suppressNavigation) {
            if (sessionTracker != null) {
                sessionTracker.onStart();
            }
            if (models != null) {
                models.onStart();
            }
            if (miniPlayer != null && miniPlayer.initialized
                    && (getCurrentScreen() instanceof MineController || getCurrentScreen() instanceof WebViewController)) {
                miniPlayer.refreshProgress();
            }
        }
        FlurryAgent.onStartSession(activity);
    }

    /**
     * Clears suppressNavigation after the checks, which ends the skip that onOpenRenvania started.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (!suppressNavigation) {
            if (sessionTracker != null) {
                sessionTracker.onResume();
            }
            if (models != null) {
                models.onResume();
            }
        }
        suppressNavigation = false;
    }

    /**
     * Unlike onStart, this calls models without a null check, relying on setup having assigned it.
     */
    @Override
    public final void onPause() {
        super.onPause();
        SessionTracker tracker = this.sessionTracker;
        ModelHub hub = this.models;
        PlayerPanel panel = this.miniPlayer;
        if (!suppressNavigation) {
            if (this.sessionTracker != null) {
                this.sessionTracker.onPause();
            }
            this.models.onPause();
        }
    }

    /**
     * Stops the progress ticker whenever the panel is bound, even while suppressNavigation is set.
     * It then ends the Flurry session opened in onStart and saves the feature switches that setup
     * loaded.
     */
    @Override
    public final void onStop() {
        super.onStop();
        SessionTracker tracker = this.sessionTracker;
        ModelHub hub = this.models;
        PlayerPanel panel = this.miniPlayer;
        if (!suppressNavigation) {
            if (this.sessionTracker != null) {
                this.sessionTracker.onStop();
            }
            this.models.onStop();
        }
        if (this.miniPlayer.initialized) {
            PlayerPanel player = this.miniPlayer;
            player.playing = false;
            player.ticker.cancel();
        }
        FlurryAgent.onEndSession(activity);
        FeatureSwitches.getInstance().save();
    }

    /**
     * Order matters here: viewHolder exists before PlayerPanel uses it, and models exists before
     * the bus registration lets handlers run. The root screen is set to BootScreen before
     * handleViewIntent, which can queue a song added from the launch intent.
     */
    public final void setup() {
        PlatformInfo.setContext(this.activity);
        viewHolder = new MainFragmentManager(this.activity);
        sessionTracker = new SessionTracker();
        models = new ModelHub();
        miniPlayer = new PlayerPanel(viewHolder, this);
        EarphoneModel.getInstance().attach(this);
        earphoneController = new EarphoneController(this);
        this.packageReceivers = new PackageReceivers();
        PackageReceivers receivers = this.packageReceivers;
        // PACKAGE_ADDED, REPLACED and REMOVED broadcasts carry package: URIs. Without the
        // "package" data scheme this filter would match none of them.
        IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REPLACED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addDataScheme("package");
        Context context = AppContext.context;
        AppContext.appContext.registerReceiver(receivers.packageReceiver, filter);
        IntentFilter shutdownFilter = new IntentFilter("android.intent.action.ACTION_SHUTDOWN");
        AppContext.appContext.registerReceiver(receivers.shutdownReceiver, shutdownFilter);
        IntentFilter connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        AppContext.appContext.registerReceiver(receivers.connectivityReceiver, connectivityFilter);
        EventBusHelper.register(this);
        ImageLoader.getInstance().register();
        setRootScreen(BootScreen.getInstance());
        handleViewIntent(this.activity.getIntent());
        FluxDispatcher dispatcher = DispatcherHolder.getDispatcher();
        MainActivity activity = this.activity;
        dispatcher.dispatch();
        SharedPrefsHelper.context = this.activity.getApplicationContext();
        ToolInitializer.init();
        ThemeManager.getInstance().reset();
        FeatureSwitches.getInstance().load();
        AppContext.init(this.activity);
        CrashSdkFacade.resume();
        CrashSdkFacade.flush();
        EarphoneModel.getInstance().restoreState();
    }

    /**
     * Each receiver is unregistered in its own try block, so a receiver that was never registered
     * cannot stop the rest of the teardown. The static helpers and singletons are released after
     * the bus is unregistered.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.packageReceivers != null) {
            PackageReceivers receivers = this.packageReceivers;
            if (receivers.packageReceiver != null) {
                try {
                    Context context = AppContext.context;
                    AppContext.appContext.unregisterReceiver(receivers.packageReceiver);
                } catch (Exception e) {
                    ExceptionUtils.logException(e);
                }
            }
            if (receivers.shutdownReceiver != null) {
                try {
                    Context context = AppContext.context;
                    AppContext.appContext.unregisterReceiver(receivers.shutdownReceiver);
                } catch (Exception e) {
                    ExceptionUtils.logException(e);
                }
            }
            if (receivers.connectivityReceiver != null) {
                try {
                    AppContext.appContext.unregisterReceiver(receivers.connectivityReceiver);
                } catch (Exception e) {
                    ExceptionUtils.logException(e);
                }
            }
        }
        EarphoneController controller = earphoneController;
        try {
            // A failure here is shown as a toast with the exception message instead of being
            // logged like the receivers above.
            controller.activity.unregisterReceiver(controller.receiver);
        } catch (Exception e) {
            YoloToast.makeText(controller.activity, e.getMessage(), 0).toast.show();
        }
        EventBusHelper.unregister(this);
        ImageLoader.getInstance().unregister();
        AlbumHqUpdater.release();
        OnlineListLoader.release();
        SearchManager.release();
        SongAlbumLoader.release();
        SessionTracker tracker = this.sessionTracker;
        if (this.sessionTracker != null) {
            this.sessionTracker.onDestroy();
        }
        ModelHub hub = this.models;
        this.models.onDestroy();
        CrashSdkFacade.reset();
        AlbumHqUpdater.release();
        OnlineListLoader.release();
        SearchManager.release();
        SongAlbumLoader.release();
        StatsReporter.release();
        LyricsUpdater.reset();
        AppUpdater.reset();
        InstallTracker.reset();
        CrashSdkFacade.release();
        NetworkStatus.release();
        TaskScheduler.shutdown();
        ListRefresher.reset();
        SessionTracker.reset();
        EarphoneModel.release();
        FeatureSwitches.release();
    }

    /**
     * The list is created lazily. A callback that is already present is not added twice, so
     * onPlayListChanged calls each one once.
     */
    public final void addPlayListCallback(PlayListCallback callback) {
        if (playListCallbacks == null) {
            playListCallbacks = new ArrayList<>();
        }
        if (!playListCallbacks.contains(callback)) {
            playListCallbacks.add(callback);
        }
    }

    /**
     * Removing a callback that was never added, or calling this before any add, does nothing.
     */
    public final void removePlayListCallback(PlayListCallback callback) {
        if (playListCallbacks != null && playListCallbacks.contains(callback)) {
            playListCallbacks.remove(callback);
        }
    }

    /**
     * Same lazy creation and duplicate check as addPlayListCallback. onPlayStarted and
     * onPlaybackPaused walk this list.
     */
    public final void addPlaybackStateListener(PlaybackStateListener listener) {
        if (playbackStateListeners == null) {
            playbackStateListeners = new ArrayList<>();
        }
        if (!playbackStateListeners.contains(listener)) {
            playbackStateListeners.add(listener);
        }
    }

    /**
     * Safe to call for a listener that is not registered.
     */
    public final void removePlaybackStateListener(PlaybackStateListener listener) {
        if (playbackStateListeners != null && playbackStateListeners.contains(listener)) {
            playbackStateListeners.remove(listener);
        }
    }

    /**
     * Handles a launch intent whose "type" extra is 1 once boot has finished. The intent must not
     * be null. Each overlay screen is checked in a fixed order, and its fragment is hidden before
     * the pop. The current screen is read again after each pop, so a stack such as Settings over
     * Library unwinds through both checks. Finally the download screen is shown, or only its tab
     * is changed if it is already on top.
     */
    public final void handleIntentAction(Intent intent) {
        if (!(getCurrentScreen() instanceof BootScreen) && intent.getIntExtra("type", 0) == 1) {
            if (getCurrentScreen() == PlayerScreen.getInstance()) {
                if (viewHolder.musicFragment != null) {
                    viewHolder.musicFragment.collapsePanel();
                }
                pop();
            }
            if (getCurrentScreen() == DefaultPlayerScreen.getInstance()) {
                if (viewHolder.getSetDefaultFragment() != null && viewHolder.getSetDefaultFragment().isAdded()) {
                    viewHolder.hideSetDefault();
                }
                pop();
            }
            if (getCurrentScreen() == SettingScreen.getInstance()) {
                SettingFragment fragment = viewHolder.getSettingFragment();
                if (fragment != null && fragment.isAdded()) {
                    viewHolder.hideSettings();
                }
                pop();
            }
            if (getCurrentScreen() == OnlineListController.getInstance()) {
                if (viewHolder.getMusicListFragment() != null && viewHolder.getMusicListFragment().isAdded()) {
                    viewHolder.hideMusicList();
                }
                OnlineListController.getInstance().resetLoaded();
                pop();
            }
            if (getCurrentScreen() == LibraryScreen.getInstance()) {
                if (viewHolder.getSearchFragment() != null && viewHolder.getSearchFragment().isAdded()) {
                    viewHolder.hideSearch();
                }
                pop();
            }
            if (getCurrentScreen() == WebViewController.getInstance()) {
                if (viewHolder.getHotMusicFragment() != null && viewHolder.getHotMusicFragment().isAdded()) {
                    viewHolder.hideHotMusic();
                }
                pop();
            }
            // -1 means no tab was requested. On an already visible download screen it leaves the
            // current tab as it is.
            int downloadFragmentIndex = intent.getIntExtra("download_fragment_index", -1);
            if (getCurrentScreen() != DownloadController.getInstance()) {
                viewHolder.showDownloadFragment(downloadFragmentIndex);
                pushScreen(DownloadController.getInstance());
            } else if (downloadFragmentIndex != -1) {
                DownloadMainFragment fragment = viewHolder.getDownloadFragment();
                if (fragment != null) {
                    fragment.setPendingTab(downloadFragmentIndex);
                }
            }
        }
    }

    /**
     * Otto posts a DeadEvent for any event that has no subscriber. Subscribing here absorbs those
     * events without doing anything.
     */
    @Subscribe
    public void onOttoEvent(com.squareup.otto.DeadEvent event) {}

    /**
     * Clears the music fragment cache and refreshes its list before startOnline. startOnline then
     * starts the one-shot online work if it was blocked earlier.
     */
    @Subscribe
    public void onOnlineEnabled(OnlineEnabledEvent event) {
        MusicMainFragment fragment = viewHolder.musicFragment;
        MusicMainFragment.resetCache();
        viewHolder.musicFragment.getMusicListView().refreshAdapter();
        startOnline();
    }

    /**
     * Shows the empty-playlist title and hint on both the mini and full player. It does nothing
     * until onPlayerReady has bound those views.
     */
    @Subscribe
    public void onPlaylistEmpty(PlaylistEmptyEvent event) {
        if (this.miniPlayer.initialized) {
            PlayerPanel panel = this.miniPlayer;
            panel.miniTitle.setText(R.string.playlist_empty);
            panel.title.setText(R.string.playlist_empty);
            panel.miniArtist.setText(R.string.playlist_empty_hint);
            panel.artist.setText(R.string.playlist_empty_hint);
        }
    }

    /**
     * The file is deleted, and its favorite entry removed, only when the path is non-empty. The
     * song is removed from the music model in every case.
     */
    @Subscribe
    public void onDeleteSong(DeleteSongEvent event) {
        MusicItem song = (MusicItem) event.obj;
        String path = song.getFilepath();
        if (!TextUtils.isEmpty(path)) {
            FileUtils.deleteAndNotify(new File(path));
            if (MusicDao.isFavorite(song.getFilepath())) {
                models.getLocalModel().removeFavorite(path);
            }
        }
        if (models != null && models.getMusicModel() != null) {
            models.getMusicModel().removeSong(path);
        }
    }

    /**
     * Applies the same per-song steps as onDeleteSong to every local song of the album. A song
     * with an empty path is only removed from the music model.
     */
    @Subscribe
    public void onDeleteAlbum(DeleteAlbumEvent event) {
        AlbumItem album = (AlbumItem) event.obj;
        for (MusicItem song : (ArrayList<MusicItem>) models.getLocalModel().getAlbumSongs(album)) {
            String path = song.getFilepath();
            if (!TextUtils.isEmpty(path)) {
                FileUtils.deleteAndNotify(new File(path));
                if (MusicDao.isFavorite(song.getFilepath())) {
                    models.getLocalModel().removeFavorite(path);
                }
            }
            if (models != null && models.getMusicModel() != null) {
                models.getMusicModel().removeSong(path);
            }
        }
    }

    /**
     * Same per-song deletion as onDeleteAlbum, over the local songs of the folder.
     */
    @Subscribe
    public void onDeleteFolder(DeleteFolderEvent event) {
        FolderItem folder = (FolderItem) event.obj;
        for (MusicItem song : (ArrayList<MusicItem>) models.getLocalModel().getFolderSongs(folder)) {
            String path = song.getFilepath();
            if (!TextUtils.isEmpty(path)) {
                FileUtils.deleteAndNotify(new File(path));
                if (MusicDao.isFavorite(song.getFilepath())) {
                    models.getLocalModel().removeFavorite(path);
                }
            }
            if (models != null && models.getMusicModel() != null) {
                models.getMusicModel().removeSong(path);
            }
        }
    }

    /**
     * Same per-song deletion as onDeleteAlbum, over the local songs of the artist.
     */
    @Subscribe
    public void onDeleteArtist(DeleteArtistEvent event) {
        ArtistItem artist = (ArtistItem) event.obj;
        for (MusicItem song : (ArrayList<MusicItem>) models.getLocalModel().getArtistSongs(artist)) {
            String path = song.getFilepath();
            if (!TextUtils.isEmpty(path)) {
                FileUtils.deleteAndNotify(new File(path));
                if (MusicDao.isFavorite(song.getFilepath())) {
                    models.getLocalModel().removeFavorite(path);
                }
            }
            if (models != null && models.getMusicModel() != null) {
                models.getMusicModel().removeSong(path);
            }
        }
    }

    /**
     * Stores a loaded chart list in the home model and reports "success" or "error" with the list
     * type and title. A list whose title matches an existing list of the same kind is merged into
     * it. If nothing matched, or the merge returned false, the list is added instead. Example: a
     * MusicList titled "T" with no "T" present goes to charts.add, and that call's result decides
     * the report. A list with an empty title skips the search, and an unknown type reports an
     * error with null type and name.
     */
    @Subscribe
    public void onChartLoaded(TrackRequest event) {
        String listType = null;
        StructRecord chartItem = (StructRecord) event.obj;
        boolean result;
        String name;
        if (chartItem instanceof AlbumList) {
            AlbumList albumList = (AlbumList) chartItem;
            albumList.getAlbums();
            name = albumList.getTitle();
            HomeDataModel model = models.getHomeDataModel();
            String key = albumList.getTitle();
            boolean merged = false;
            if (StringUtils.isNotEmpty(key)) {
                Iterator iterator = model.charts.getAlbumLists().iterator();
                while (iterator.hasNext()) {
                    AlbumList existing = (AlbumList) iterator.next();
                    if (key.equals(existing.getTitle())) {
                        merged = existing.merge(albumList);
                        break;
                    }
                }
            }
            // A successful merge counts as success without adding. The Album and Playlist branches
            // then reload that category by name in the hot-music fragment if it exists.
            result = !merged ? models.getHomeDataModel().charts.add(albumList) : merged;
            HotMusicFragment hotFragment = viewHolder.getHotMusicFragment();
            if (hotFragment != null) {
                AlbumListFragment albumFragment = hotFragment.getAlbumFragment();
                if (albumFragment != null) {
                    albumFragment.reloadCategory(name);
                }
            }
            listType = "AlbumList";
        } else if (chartItem instanceof MusicList) {
            MusicList musicList = (MusicList) chartItem;
            musicList.getMusics();
            name = musicList.getTitle();
            HomeDataModel model = models.getHomeDataModel();
            String key = musicList.getTitle();
            boolean merged = false;
            if (StringUtils.isNotEmpty(key)) {
                Iterator iterator = model.charts.getMusicLists().iterator();
                while (iterator.hasNext()) {
                    MusicList existing = (MusicList) iterator.next();
                    if (key.equals(existing.getTitle())) {
                        merged = existing.merge(musicList);
                        break;
                    }
                }
            }
            result = !merged ? models.getHomeDataModel().charts.add(musicList) : merged;
            listType = "MusicList";
        } else if (chartItem instanceof PlaylistList) {
            PlaylistList playlistList = (PlaylistList) chartItem;
            playlistList.getPlaylists();
            name = playlistList.getTitle();
            HomeDataModel model = models.getHomeDataModel();
            String key = playlistList.getTitle();
            boolean merged = false;
            if (StringUtils.isNotEmpty(key)) {
                Iterator iterator = model.charts.getPlaylistLists().iterator();
                while (iterator.hasNext()) {
                    PlaylistList existing = (PlaylistList) iterator.next();
                    if (key.equals(existing.getTitle())) {
                        merged = existing.merge(playlistList);
                        break;
                    }
                }
            }
            result = !merged ? models.getHomeDataModel().charts.add(playlistList) : merged;
            HotMusicFragment hotFragment = viewHolder.getHotMusicFragment();
            if (hotFragment != null) {
                HomepagePlaylistFragment playlistFragment = hotFragment.getPlaylistFragment();
                if (playlistFragment != null) {
                    playlistFragment.reloadCategory(name);
                }
            }
            listType = "PlaylistList";
        } else if (chartItem instanceof KeywordList) {
            KeywordList keywordList = (KeywordList) chartItem;
            keywordList.getKeywords();
            name = keywordList.getTitle();
            HomeDataModel model = models.getHomeDataModel();
            String key = keywordList.getTitle();
            result = false;
            if (StringUtils.isNotEmpty(key)) {
                Iterator iterator = model.charts.getKeywordLists().iterator();
                while (iterator.hasNext()) {
                    KeywordList existing = (KeywordList) iterator.next();
                    if (key.equals(existing.getTitle())) {
                        result = existing.merge(keywordList);
                        break;
                    }
                }
            }
            // The keyword branch reuses result as the merge flag, so a failed or absent merge
            // falls through to add, just like the other branches.
            if (!result) {
                result = models.getHomeDataModel().charts.add(keywordList);
            }
            listType = "KeywordList";
        } else {
            name = null;
            result = false;
        }
        if (result) {
            StatsReporter.reportHomeEvent("success", listType, name, 0);
        } else {
            StatsReporter.reportHomeEvent("error", listType, name, 0);
        }
    }

    @Subscribe
    public void onRestoreViews(RestoreViewsEvent event) {
        viewHolder.restore();
    }

    @Subscribe
    public void onPlayerPanelEvent(PlayerPanelEvent event) {
        if (this.miniPlayer.initialized) {
            PlayerPanel panel = this.miniPlayer;
        }
    }

    @Subscribe
    public void onIdle(IdleEvent event) {}

    /**
     * Repeated boot events re-run only the parts of bootstrap that are not guarded by a flag.
     */
    @Subscribe
    public void onBootFinished(BootFinishedEvent event) {
        bootstrap();
    }

    @Subscribe
    public void onNetworkChanged(NetworkEvent event) {
        // With neither wifi nor mobile data, downloads are left as they are. On mobile data with
        // wifi-only set, everything is paused. Wifi, or mobile data without that setting, falls
        // through to restart the tasks.
        if (!NetworkStatus.isWifi()) {
            if (!NetworkStatus.isMobile()) {
                return;
            }
            if (models.getSettings().record.isWifiOnly()) {
                models.getDownloadManager().pauseAll();
                return;
            }
        }
        // Tasks the lost network paused, then those an unreachable host paused.
        models.getDownloadManager().startAll();
        models.getDownloadManager().resumeAll();
    }

    @Subscribe
    public void onLyricsUpdateCheck(CheckLyricsUpdateEvent event) {
        // Passes true, while the start-up check in startOnline passes false.
        LyricsUpdater.check(models.getDownloadManager(), true);
    }

    @Subscribe
    public void onAppUpdateCheck(CheckAppUpdateEvent event) {
        AppUpdater.check(models.getDownloadManager(), true);
    }

    /**
     * The event payload must be a String URL.
     */
    @Subscribe
    public void onOpenUrl(OpenUrlEvent event) {
        BrowserHelper.openUrl((String) event.obj);
    }

    @Subscribe
    public void onShowOnlineMenu(ShowOnlineMenuEvent event) {
    }

    @Subscribe
    public void onHideOnlineMenu(HideOnlineMenuEvent event) {
    }

    /**
     * Also runs bootstrap, so a visible activity completes boot work even if it repeats parts of
     * onBootFinished. The earphone receiver is not registered while the guide is showing;
     * onEarphoneCheck can register it later.
     */
    @Subscribe
    public void onActivityVisible(ActivityVisibleEvent event) {
        SessionTracker.stopTimer();
        bootstrap();
        StatsReporter.reportCustomEvent("boot", "visible");
        if (!GuideController.isShowing()) {
            earphoneController.register();
        }
        // A cold start from a notification carries its action in the launch intent.
        handleIntentAction(activity.getIntent());
    }

    /**
     * Binds the mini and full player views once, guarded by initialized. The progress refresh and
     * notifyState at the end run on every event, so a repeated event re-sends the current state to
     * listeners.
     */
    @Subscribe
    public void onPlayerReady(PlayerReadyEvent event) {
        PlayerPanel panel = this.miniPlayer;
        if (!panel.initialized) {
            panel.infoPanel = panel.viewHolder.musicFragment.getPlayerFirstPage();
            panel.rightPage = panel.viewHolder.musicFragment.getPlayerThirdPage();
            panel.imageSpec = new com.nostra13.universalimageloader.core.assist.ImageSize(MusicModel.getAlbumArtSize(), MusicModel.getAlbumArtSize());
            panel.miniPlayButton = (ImageView) panel.viewHolder.findView(R.id.mini_play_button);
            panel.playButton = panel.viewHolder.findView(R.id.player_play_button);
            panel.miniCover = (ImageView) panel.viewHolder.findView(R.id.mini_albumart);
            panel.favoriteButton = (ImageView) panel.viewHolder.findView(R.id.player_favorite);
            panel.miniTitle = (TextView) panel.viewHolder.findView(R.id.mini_song_name);
            panel.miniTitle.setSelected(true);
            panel.miniArtist = (TextView) panel.viewHolder.findView(R.id.mini_artist);
            panel.miniProgress = (SeekBar) panel.viewHolder.findView(R.id.mini_progress_bar);
            PlayerCenterFragment centerPage = panel.viewHolder.musicFragment.getPlayerSecondPage();
            panel.panelAdapter = centerPage;
            panel.title = (TextView) centerPage.findChildView(R.id.player_title);
            panel.title.setSelected(true);
            panel.artist = (TextView) centerPage.findChildView(R.id.player_artist);
            panel.lyricShadow = centerPage.findChildView(R.id.player_center_lyric_shadow);
            panel.fullTitle = (TextView) panel.rightPage.findView(R.id.player_right_title);
            panel.fullArtist = (TextView) panel.rightPage.findView(R.id.player_right_artist);
            panel.fullProgress = (SeekBar) panel.viewHolder.findView(R.id.player_progress_bar);
            panel.lyricView = (LyricView) centerPage.findChildView(R.id.single_line_lyric);
            int lyricTextSize = AppContext.getResources().getDimensionPixelSize(R.dimen.player_lyric_size);
            panel.lyricView.setTextSize((float) lyricTextSize);
            int lyricTextColor = AppContext.getResources().getColor(R.color.player_lyric_text);
            panel.lyricView.setHighlightColor(lyricTextColor);
            panel.lyricView.setNormalColor(lyricTextColor);
            AppContext.getResources().getDrawable(R.drawable.lyric_mask);
            panel.lyricView.disable();
            panel.lyricView.setTapListener(new PlayerLyricCompleteListener(panel));
            panel.totalTime = (TextView) panel.viewHolder.findView(R.id.player_whole_time);
            panel.positionView = (TextView) panel.viewHolder.findView(R.id.player_now_time);
            panel.backgroundView = (ImageView) panel.viewHolder.findView(R.id.player_bg_album);
            panel.bigAlbumArt = (ImageView) centerPage.findChildView(R.id.player_view_hq_cover);
            panel.modeButton = (MultistateButton) panel.viewHolder.findView(R.id.player_mode_switch_button);
            // Each drawable is paired with a play-mode value. selectState then picks the entry
            // that matches the playback's current playMode.
            panel.modeButton.setStates(R.drawable.playmode_loop, 3, R.drawable.btn_play_shuffle, 1, R.drawable.playmode_single, 2);
            panel.modeButton.selectState(panel.playerManager.getPlayback().playMode);
            panel.modeButton.setBackgroundResource(R.drawable.btn_dark_background_pressed_selector);
            panel.modeButton.setStateListener(new ModeIndexListener(panel));
            panel.ticker = new DelayedRunner(new ProgressTickListener(panel));
            panel.miniProgress.setOnTouchListener(new SwallowTouchListener(panel));
            panel.fullProgress.setOnSeekBarChangeListener(new SeekBarListener(panel));
            // Both bars start with a maximum of 0 and the total time shows a duration of 0 until
            // progress is refreshed.
            panel.miniProgress.setMax(0);
            panel.fullProgress.setMax(0);
            panel.totalTime.setText(StringUtils.formatDuration(0));
            // Set before the lyric listener is attached, so code reached from setLyric already
            // sees a bound panel.
            panel.initialized = true;
            panel.rightPage.setLyric(new LyricProgressListener(panel));
        }
        this.miniPlayer.refreshProgress();
        models.getMusicModel().getPlayback().notifyState();
    }

    @Subscribe
    public void onReloadQueue(ReloadQueueEvent event) {
        models.getMusicModel().reloadQueue();
    }

    /**
     * event.flag selects the success or the failure message.
     */
    @Subscribe
    public void onRingtoneSet(RingtoneResultEvent event) {
        if (event.flag) {
            ToastUtil.showToastResource(R.string.set_ringtone_succeed, 0);
        } else {
            ToastUtil.showToastResource(R.string.set_ringtone_failed, 0);
        }
    }

    /**
     * Loaded, non-empty songs go to the music model at once. Otherwise OneShotSongsLoader is added
     * as a songs listener so the next load can provide them.
     */
    @Subscribe
    public void onLoadLocalSongs(LoadLocalSongsEvent event) {
        ArrayList songs = models.getLocalModel().songs;
        if (songs != null && songs.size() != 0) {
            models.getMusicModel().setLocalSongs(songs);
        } else {
            models.getLocalModel().addSongsListener(new OneShotSongsLoader(this));
        }
    }

    /**
     * Rebinds the player only when the updated song's path equals the current song's path,
     * ignoring case, and the panel is bound. The last argument is true here and false in
     * onSongChanged.
     */
    @Subscribe
    public void onSongUpdated(SongUpdatedEvent event) {
        if (event.obj != null) {
            MusicItem current = getCurrentSong();
            if (current != null) {
                String currentPath = current.getFilepath();
                String updatedPath = ((MusicItem) event.obj).getFilepath();
                if (!TextUtils.isEmpty(currentPath) && !TextUtils.isEmpty(updatedPath)
                        && currentPath.equalsIgnoreCase(updatedPath) && miniPlayer.initialized) {
                    MusicItem song = (MusicItem) event.obj;
                    boolean isFavorite = MusicDao.isFavorite(song.getFilepath());
                    miniPlayer.bindSong(song, isFavorite, true);
                }
            }
        }
    }

    /**
     * Null entries in the list are skipped.
     */
    @Subscribe
    public void onPlayListChanged(PlaylistChangedEvent event) {
        if (playListCallbacks != null) {
            for (PlayListCallback callback : (ArrayList<PlayListCallback>) playListCallbacks) {
                if (callback != null) {
                    callback.refreshAdapter();
                }
            }
        }
    }

    /**
     * The home model answers the page request when it can. When handlePageRequest returns false,
     * ListRefresher fetches the page.
     */
    @Subscribe
    public void onPageRequest(SongQueueEvent event) {
        if (!models.getHomeDataModel().handlePageRequest(event)) {
            ListRefresher.requestPage(event);
        }
    }

    /**
     * event.what is compared with ListKind ordinals, so the posting side must use the same enum
     * order. obj is the category name and source is the loaded list. Nothing happens when the
     * hot-music fragment or the matching child fragment is missing.
     */
    @Subscribe
    public void onChartPageLoaded(SongSearchRequest event) {
        HotMusicFragment hotFragment = viewHolder.getHotMusicFragment();
        if (hotFragment != null) {
            if (event.what == ListKind.专辑.ordinal()) {
                AlbumListFragment albumFragment = hotFragment.getAlbumFragment();
                if (albumFragment != null) {
                    albumFragment.onDataLoaded((String) event.obj, event.arg1, (AlbumList) event.source);
                    SessionTracker.idleHook();
                }
            } else if (event.what == ListKind.播放列表.ordinal()) {
                HomepagePlaylistFragment playlistFragment = hotFragment.getPlaylistFragment();
                if (playlistFragment != null) {
                    playlistFragment.onDataLoaded((String) event.obj, event.arg1, (PlaylistList) event.source);
                    SessionTracker.idleHook();
                }
            }
        }
    }

    /**
     * Fills a category selector with a slice of a title array and selects the saved entry. subList
     * excludes its end index, so the + 1 keeps the last named constant. This only works while the
     * enum declaration order matches the array order. Any other kind or category leaves list null,
     * and the selector is left unchanged.
     */
    @Subscribe
    public void onCategoryBind(ModeBindEvent event) {
        List list = null;
        HotMusicFragment hotFragment = viewHolder.getHotMusicFragment();
        if (hotFragment != null) {
            String selected = "";
            CategorySelector selector;
            if (event.what == ListKind.专辑.ordinal()) {
                CategoryListFragment categoryFragment = hotFragment.getAlbumFragment();
                selector = categoryFragment != null ? categoryFragment.getCategorySelector() : null;
                if (event.arg1 == ChartCategory.Language.ordinal()) {
                    list = Arrays.asList(ChartCatalog.albumChartTitles)
                            .subList(AlbumChartName.NewReleases.ordinal(),
                            AlbumChartName.Malayalam.ordinal() + 1);
                } else if (event.arg1 == ChartCategory.Genres.ordinal()) {
                    list = Arrays.asList(ChartCatalog.albumChartTitles)
                            .subList(AlbumChartName.Bollywood.ordinal(),
                            AlbumChartName.WorldMusic.ordinal() + 1);
                }
                // The album and playlist selectors keep their saved selections under separate
                // FlagStore keys.
                selected = FlagStore.readString("ea51046bf95f82a0d1315b0e2485e54d");
            } else if (event.what == ListKind.播放列表.ordinal()) {
                CategoryListFragment categoryFragment = hotFragment.getPlaylistFragment();
                selector = categoryFragment != null ? categoryFragment.getCategorySelector() : null;
                if (event.arg1 == ChartCategory.Language.ordinal()) {
                    list = Arrays.asList(ChartCatalog.genreTitles)
                            .subList(ChartFilter.Hindi.ordinal(),
                            ChartFilter.Malayalam.ordinal() + 1);
                } else if (event.arg1 == ChartCategory.Genres.ordinal()) {
                    list = Arrays.asList(ChartCatalog.genreTitles)
                            .subList(ChartFilter.Romance.ordinal(),
                            ChartFilter.Featured.ordinal() + 1);
                }
                selected = FlagStore.readString("9a56fad0a88d7ad95a6b4c7599fa970d");
            } else {
                selector = null;
            }
            if (selector != null && list != null) {
                selector.setItems(list);
                selector.selectItem(selected);
            }
        }
    }

    /**
     * Returns the matching category fragment to its left radio option. Other kinds do nothing.
     */
    @Subscribe
    public void onCategoryReset(GenreChangeEvent event) {
        HotMusicFragment hotFragment = viewHolder.getHotMusicFragment();
        if (hotFragment != null) {
            if (event.what == ListKind.专辑.ordinal()) {
                CategoryListFragment categoryFragment = hotFragment.getAlbumFragment();
                if (categoryFragment != null) {
                    categoryFragment.getRadioGroup().check(R.id.category_radioleft);
                }
            } else if (event.what == ListKind.播放列表.ordinal()) {
                CategoryListFragment categoryFragment = hotFragment.getPlaylistFragment();
                if (categoryFragment != null) {
                    categoryFragment.getRadioGroup().check(R.id.category_radioleft);
                }
            }
        }
    }

    /**
     * The order of these calls sets the display order in each section. If one call throws, the
     * items after it are skipped; the error is logged and the method still finishes normally.
     */
    @Subscribe
    public void onTopLayoutReady(TopLayoutReadyEvent event) {
        SessionTracker.idleHook();
        TopLayout topLayout = (TopLayout) event.obj;
        try {
            // toChartItem returns null when findMusicList or findAlbumList finds no list, and that
            // null is passed to the layout as is.
            topLayout.addExtraItem(toChartItem(models.getHomeDataModel().findMusicList(HomeDataModel.keyOf(SongChartName.DayTopSongs))));
            topLayout.addExtraItem(toChartItem(models.getHomeDataModel().findMusicList(HomeDataModel.keyOf(SongChartName.WeekTopSongs))));
            topLayout.addExtraItem(toChartItem(models.getHomeDataModel().findMusicList(HomeDataModel.keyOf(SongChartName.MonthTopSongs))));
            topLayout.addExtraItem(toChartItem(models.getHomeDataModel().findAlbumList(HomeDataModel.keyOf(AlbumChartName.DayTopAlbums))));
            topLayout.addExtraItem(toChartItem(models.getHomeDataModel().findAlbumList(HomeDataModel.keyOf(AlbumChartName.WeeklyTopAlbums))));
            topLayout.addExtraItem(toChartItem(models.getHomeDataModel().findAlbumList(HomeDataModel.keyOf(AlbumChartName.MonthTopAlbums))));
            topLayout.addListItem(toChartItem(models.getHomeDataModel().findMusicList(HomeDataModel.keyOf(SongChartName.BollywoodRomanceTop))));
            topLayout.addListItem(toChartItem(models.getHomeDataModel().findMusicList(HomeDataModel.keyOf(SongChartName.BollywoodPartyTop))));
            topLayout.addListItem(toChartItem(models.getHomeDataModel().findMusicList(HomeDataModel.keyOf(SongChartName.FreshHits))));
            topLayout.addListItem(toChartItem(models.getHomeDataModel().findMusicList(HomeDataModel.keyOf(SongChartName.IndipopTop))));
            topLayout.addListItem(toChartItem(models.getHomeDataModel().findMusicList(HomeDataModel.keyOf(SongChartName.HitSongs))));
            topLayout.addListItem(toChartItem(models.getHomeDataModel().findMusicList(HomeDataModel.keyOf(SongChartName.BollywoodTop))));
            topLayout.addListItem(toChartItem(models.getHomeDataModel().findMusicList(HomeDataModel.keyOf(SongChartName.GaanaWeeklyTop))));
            topLayout.addListItem(toChartItem(models.getHomeDataModel().findMusicList(HomeDataModel.keyOf(SongChartName.iTunesIndia))));
            topLayout.addGridItem(toChartItem(models.getHomeDataModel().findMusicList(HomeDataModel.keyOf(SongChartName.HindiRetroTop))));
            topLayout.addGridItem(toChartItem(models.getHomeDataModel().findMusicList(HomeDataModel.keyOf(SongChartName.PunjabiTop))));
            topLayout.addGridItem(toChartItem(models.getHomeDataModel().findMusicList(HomeDataModel.keyOf(SongChartName.TamilTop))));
            topLayout.addGridItem(toChartItem(models.getHomeDataModel().findMusicList(HomeDataModel.keyOf(SongChartName.TeluguTop))));
            topLayout.addGridItem(toChartItem(models.getHomeDataModel().findMusicList(HomeDataModel.keyOf(SongChartName.MalayalamTop))));
            topLayout.addGridItem(toChartItem(models.getHomeDataModel().findMusicList(HomeDataModel.keyOf(SongChartName.KannadaTop))));
            topLayout.addGridItem(toChartItem(models.getHomeDataModel().findMusicList(HomeDataModel.keyOf(SongChartName.BengaliTop))));
            topLayout.addGridItem(toChartItem(models.getHomeDataModel().findMusicList(HomeDataModel.keyOf(SongChartName.BhojpuriTop))));
        } catch (Throwable throwable) {
            ExceptionUtils.logException(throwable);
        }
        SessionTracker.idleHook();
    }

    /**
     * Builds a tile from a song chart with up to three song names. Example: a chart with 2 songs
     * gives lines [a, b, null]. An empty or null song list leaves lines unset. coverResId is the
     * index that HomeDataModel.indexOf returns for the title.
     */
    private static ChartItem toChartItem(MusicList chart) {
        ChartItem result;
        if (chart == null) {
            result = null;
        } else {
            result = new ChartItem();
            result.title = chart.getTitle();
            if (chart.getMusics() != null && chart.getMusics().size() > 0) {
                // Caps the count at 3 to match the fixed array, so a chart with 10 songs still
                // fills only three lines.
                int count = chart.getMusics().size() >= 3 ? 3 : chart.getMusics().size();
                String[] names = new String[3];
                for (int i = 0; i < count; i++) {
                    names[i] = ((Music) chart.getMusics().get(i)).getSongName();
                }
                result.lines = names;
            }
            result.coverResId = HomeDataModel.indexOf(chart.getTitle());
            result.type = ListRequest.TOP_MUSIC;
        }
        return result;
    }

    /**
     * Album counterpart of the method above. It takes the album name of up to three entries and
     * tags the item as TOP_ALBUM.
     */
    private static ChartItem toChartItem(AlbumList chart) {
        ChartItem result;
        if (chart == null) {
            result = null;
        } else {
            result = new ChartItem();
            result.title = chart.getTitle();
            if (chart.getAlbums() != null && chart.getAlbums().size() > 0) {
                int count = chart.getAlbums().size() >= 3 ? 3 : chart.getAlbums().size();
                String[] names = new String[3];
                for (int i = 0; i < count; i++) {
                    names[i] = ((Album) chart.getAlbums().get(i)).getAlbum();
                }
                result.lines = names;
            }
            result.coverResId = HomeDataModel.indexOf(chart.getTitle());
            result.type = ListRequest.TOP_ALBUM;
        }
        return result;
    }

    /**
     * Binds the new song to a bound panel, with favorite state read from MusicDao. A null song or
     * an unbound panel is ignored.
     */
    public final void onSongChanged(ListItemRequest event) {
        if (this.miniPlayer.initialized) {
            MusicItem song = (MusicItem) event.obj;
            if (song != null) {
                boolean isFavorite = MusicDao.isFavorite(song.getFilepath());
                PlayerPanel panel = this.miniPlayer;
                panel.bindSong(song, isFavorite, false);
            }
        }
    }

    /**
     * Applies a lyric state only when its song key equals the current song's path, ignoring case.
     * Status 5 marks the lyric as ready in the right page and fills the single-line view. Any
     * other status hides the shadow and clears the lines. Statuses 4, 5 and 6 are also reported
     * with the path.
     */
    @Subscribe
    public void onLyricState(LyricStateEvent event) {
        if (event != null) {
            LyricState lyricState = event.state;
            if (lyricState != null) {
                MusicItem current = models.getMusicModel().getPlayback().getCurrentSong();
                if (current != null) {
                    String currentPath = current.getFilepath();
                    String lyricPath = lyricState.getSongKey();
                    if (!StringUtils.isEmpty(currentPath) && !StringUtils.isEmpty(lyricPath) && lyricPath.equalsIgnoreCase(currentPath)) {
                        MusicMainFragment fragment = viewHolder.musicFragment;
                        if (fragment != null) {
                            PlayerRightFragment rightFragment = fragment.getPlayerThirdPage();
                            if (rightFragment != null) {
                                rightFragment.updateLyricState(lyricState);
                                rightFragment.setLyricReady(lyricState.getStatus() == 5);
                                if (lyricState.getStatus() == 4 || lyricState.getStatus() == 5 || lyricState.getStatus() == 6) {
                                    StatsReporter.reportLyricState(currentPath, lyricState.getStatus());
                                }
                            }
                        }
                        PlayerPanel panel = this.miniPlayer;
                        if (panel.lyricView != null) {
                            if (lyricState.getStatus() == 5) {
                                // 0 and 8 are View.VISIBLE and View.GONE.
                                panel.lyricShadow.setVisibility(0);
                                panel.lyricView.setLyrics(lyricState.getLyricLines());
                                int position = panel.playerManager.getPlayback().getIndicator();
                                // An indicator of -1 leaves the view at its start instead of
                                // seeking.
                                if (position != -1) {
                                    panel.lyricView.seekToTime(position, true);
                                }
                            } else {
                                panel.lyricShadow.setVisibility(8);
                                panel.lyricView.setLyrics((ArrayList) null);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Position 1 passes the art path to the panel and position 2 updates the titles; other
     * positions are ignored. event.song must be non-null for those two cases.
     */
    @Subscribe
    public void onAlbumArt(SongItemRequest event) {
        MusicItem song = event.song;
        switch (event.position) {
            case 1:
                miniPlayer.onAlbumArtLoaded(song.getAlbumArt(), song.getFilepath());
                break;
            case 2:
                miniPlayer.updateTitles(song);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the song's "new" flag and asks the intent service to record the play, with task type
     * 8, the path and the play time. It then notifies the state listeners, switches both buttons
     * to the pause drawables and starts progress updates.
     */
    public final void onPlayStarted(PlaybackStartedEvent event) {
        if (event != null && event.obj != null && event.obj instanceof MusicItem) {
            models.getLocalModel().clearNewFlag(((MusicItem) event.obj).getFilepath());
            String path = ((MusicItem) event.obj).getFilepath();
            // The time is sent in whole seconds. Example: 90,500 ms becomes 90.
            long playTime = System.currentTimeMillis() / 1000L;
            Context context = AppContext.context;
            Context appContext = AppContext.appContext;
            Intent intent = new Intent(appContext, YoloIntentService.class);
            intent.putExtra("task_type", 8);
            intent.putExtra("target_path", path);
            intent.putExtra("play_time", playTime);
            AppContext.appContext.startService(intent);
        }
        if (playbackStateListeners != null) {
            for (PlaybackStateListener listener : (ArrayList<PlaybackStateListener>) playbackStateListeners) {
                if (listener != null) {
                    listener.onPlaybackStateChanged(true);
                }
            }
        }
        if (this.miniPlayer.initialized) {
            PlayerPanel panel = this.miniPlayer;
            panel.miniPlayButton.setImageResource(R.drawable.btn_playback_pause_mini_controller);
            panel.playButton.setBackgroundResource(R.drawable.btn_playback_pause);
            panel.startProgressUpdates();
        }
    }

    /**
     * Mirror of onPlayStarted: the play drawables come back and the ticker stops. Here the panel
     * is updated before the listeners are told, and they get false.
     */
    public final void onPlaybackPaused() {
        if (this.miniPlayer.initialized) {
            PlayerPanel panel = this.miniPlayer;
            panel.miniPlayButton.setImageResource(R.drawable.btn_playback_play_mini_controller);
            panel.playButton.setBackgroundResource(R.drawable.btn_playback_play);
            panel.ticker.cancel();
        }
        if (playbackStateListeners != null) {
            for (PlaybackStateListener listener : (ArrayList<PlaybackStateListener>) playbackStateListeners) {
                if (listener != null) {
                    listener.onPlaybackStateChanged(false);
                }
            }
        }
    }

    /**
     * Clears only the "new" flag; unlike onPlayStarted, no service call is made.
     */
    @Subscribe
    public void onSongPlayed(SongPlayedEvent event) {
        if (event != null && event.obj != null && event.obj instanceof MusicItem) {
            models.getLocalModel().clearNewFlag(((MusicItem) event.obj).getFilepath());
        }
    }

    @Subscribe
    public void onShowFeedback(ShowFeedbackEvent event) {
        viewHolder.showFeedback();
    }

    @Subscribe
    public void onShowAbout(ShowAboutEvent event) {
    }

    /**
     * The flag is set before the other activity starts, so the onPause and onStop that follow do
     * not pause the tracker or the models.
     */
    @Subscribe
    public void onOpenRenvania(OpenLocalShareEvent event) {
        suppressNavigation = true;
        Intent intent = new Intent();
        intent.setClass(activity, com.renvania.MainActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.hold_long);
    }

    @Subscribe
    public void onShowScan(ShowScanEvent event) {
        viewHolder.showScan();
    }

    /**
     * Shows the hot-music fragment before pushing its screen.
     */
    @Subscribe
    public void onOpenHotMusic(OpenHotMusicEvent event) {
        viewHolder.showHotMusic();
        pushScreen(WebViewController.getInstance());
    }

    @Subscribe
    public void onShowRingtone(ShowRingtoneEvent event) {
    }

    /**
     * Every download event first refreshes the downloading count. Only what 4 does more: it scans
     * the new file, sends its metadata to the intent service as task type 5, posts
     * DeleteSongFileTask for the path after 10,000 ms, and reloads lyrics for the path.
     */
    @Subscribe
    public void onDownloadState(SongPageRequest event) {
        if (viewHolder.musicFragment != null && viewHolder.musicFragment.getMusicListView() != null) {
            viewHolder.musicFragment.getMusicListView().updateDownloadingCount();
        }
        switch (event.what) {
            case 4:
                {
                    DownloadTask task = (DownloadTask) event.obj;
                    MusicItem song = task.getOwnerModel();
                    // The save dir and file name are joined with no separator, so getSaveDir must
                    // already end with one.
                    String path = task.getSaveDir() + task.getFileName();
                    String coverPath = StoragePaths.peekInstance().getAlbumArtDir() + DownloadManager.getImageFileName(task.getOwnerModel());
                    new MediaScanner().scanFile(path);
                    String title = song.getTitle();
                    String albumName = song.getAlbumName();
                    String coverUrl = song.getAlbumArt();
                    String artist = song.getArtist();
                    String musicId = song.getMusicId();
                    // When the song has no album item, the three album fields are sent as empty
                    // strings.
                    String albumWebId = song.getAlbumItem() != null ? song.getAlbumItem().webId : "";
                    String hqCoverUrl = song.getAlbumItem() != null ? song.getAlbumItem().coverHqUrl : "";
                    String hqCoverPath = song.getAlbumItem() != null ? song.getAlbumItem().coverHqPath : "";
                    Context context = AppContext.context;
                    Context appContext = AppContext.appContext;
                    Intent intent = new Intent(appContext, YoloIntentService.class);
                    intent.putExtra("task_type", 5);
                    intent.putExtra("target_path", path);
                    intent.putExtra("title", title);
                    intent.putExtra("album_name", albumName);
                    intent.putExtra("album_cover_url", coverUrl);
                    intent.putExtra("album_cover_path", coverPath);
                    intent.putExtra("artist_name", artist);
                    intent.putExtra("download_music_id", musicId);
                    intent.putExtra("album_web_id", albumWebId);
                    intent.putExtra("album_cover_hq_url", hqCoverUrl);
                    intent.putExtra("album_cover_hq_path", hqCoverPath);
                    AppContext.appContext.startService(intent);
                    TaskScheduler.postDelayed(0, new DeleteSongFileTask(this, path), 10000L);
                    models.lyricsModel.reloadLyrics(path);
                    break;
                }
            default:
                break;
        }
    }

    @Subscribe
    public void onShowMoreDialog(ShowMoreDialogEvent event) {
        new MoreOptionsDialog(this).show();
    }

    /**
     * event.what is matched against SearchType ordinals, and obj is the query text. The library
     * screen is pushed only when it is not already current, even if what matched no exact type.
     */
    public final void onExactSearch(BusMessage event) {
        if (SearchType.SONG_EXACT.ordinal() == event.what) {
            viewHolder.showSearch(SearchType.SONG_EXACT, (String) event.obj);
        } else if (SearchType.ALBUM_EXACT.ordinal() == event.what) {
            viewHolder.showSearch(SearchType.ALBUM_EXACT, (String) event.obj);
        } else if (SearchType.ARTIST_EXACT.ordinal() == event.what) {
            viewHolder.showSearch(SearchType.ARTIST_EXACT, (String) event.obj);
        }
        if (!(getCurrentScreen() instanceof LibraryScreen)) {
            pushScreen(LibraryScreen.getInstance());
        }
    }

    /**
     * All three exact types lead to the same refresh; any other value does nothing.
     */
    public final void onExactSearchHint(PlayModeEvent event) {
        if (SearchType.SONG_EXACT.ordinal() == event.what) {
            viewHolder.refreshSearch();
        } else if (SearchType.ALBUM_EXACT.ordinal() == event.what) {
            viewHolder.refreshSearch();
        } else if (SearchType.ARTIST_EXACT.ordinal() == event.what) {
            viewHolder.refreshSearch();
        }
    }

    /**
     * Passes both the "local" and the "online" queue, so the dialog can show either list together
     * with the current song and list name.
     */
    public final void showPlayListDialog() {
        PlayListDialog dialog = new PlayListDialog(this);
        dialog.setData(models.getMusicModel().getQueue("local").getItems(), models.getMusicModel().getQueue("online").getItems(),
                getCurrentSong(), models.getMusicModel().getCurrentListName());
        dialog.show();
    }

    public final void showEqualizerDialog() {
        EqualizerDialog dialog = new EqualizerDialog();
        models.getMusicModel();
        dialog.setItems(EqualizerHelper.getModes());
        dialog.selectItemById(models.getMusicModel().getEqualizerPreset());
        dialog.setOnItemClickListener(new EarphoneItemClickListener(this, dialog));
        dialog.show();
    }

    /**
     * A list name equal to the current list only moves the play index. Any other name starts
     * playback with the items of that named queue.
     */
    public final void onPlaySong(ColorEvent event) {
        int index = event.what;
        String listName = (String) event.obj;
        if (models.getMusicModel().getCurrentListName().equals(listName)) {
            models.getMusicModel().getPlayback().playIndex(index);
        } else {
            models.getMusicModel().getPlayback().play(index, models.getMusicModel().getQueue(listName).getItems());
        }
    }

    /**
     * event.what carries either 4 or a view id, and both arrow-down ids are treated like 4. The
     * play buttons call pause(). Next and previous act only while the playback binder is
     * connected.
     */
    public final void onPlayerClick(CountChangedEvent event) {
        switch (event.what) {
            case 4:
            case R.id.player_center_arrow_down:
            case R.id.player_right_arrow_down:
                StatsReporter.reportPlayerEvent("player_close");
                viewHolder.musicFragment.collapsePanel();
                break;
            case R.id.mini_controll_bar:
                viewHolder.musicFragment.expandPanel();
                break;
            case R.id.mini_play_button:
            case R.id.player_play_button:
                models.getMusicModel().getPlayback().pause();
                break;
            case R.id.mini_next_button:
            case R.id.player_next_button:
                {
                    PlaybackClient playback = models.getMusicModel().getPlayback();
                    if (playback.playbackBinder != null) {
                        playback.playbackBinder.next();
                    }
                    break;
                }
            case R.id.player_pre_button:
                {
                    PlaybackClient playback = models.getMusicModel().getPlayback();
                    if (playback.playbackBinder != null) {
                        playback.playbackBinder.previous();
                    }
                    break;
                }
            // Toggles the favorite from MusicDao's current answer. Only additions are reported,
            // and the player view gets the inverted value.
            case R.id.player_favorite:
                {
                    MusicItem song = models.getMusicModel().getPlayback().getCurrentSong();
                    if (song != null) {
                        boolean isFavorite = MusicDao.isFavorite(song.getFilepath());
                        if (isFavorite) {
                            models.getLocalModel().removeFavorite(song.getFilepath());
                        } else {
                            models.getLocalModel().addFavorite(song.getFilepath());
                            StatsReporter.reportFavorite(song.getTitle(), song.getArtist(), song.getAlbumName());
                        }
                        viewHolder.musicFragment.getPlayerView().setFavorite(!isFavorite);
                    }
                    break;
                }
            case R.id.player_lyrics:
                viewHolder.musicFragment.togglePlayerPage();
                break;
            default:
                break;
        }
    }

    /**
     * event.position chooses the download tab before the screen is pushed.
     */
    public final void onOpenDownload(SortEvent event) {
        viewHolder.showDownloadFragment(event.position);
        pushScreen(DownloadController.getInstance());
    }

    /**
     * 1 opens settings and 2 opens theme. Any other value throws IllegalArgumentException.
     */
    public final void onOpenSettings(TabEvent event) {
        switch (event.what) {
            case 1:
                viewHolder.showSettings();
                pushScreen(SettingScreen.getInstance());
                break;
            case 2:
                viewHolder.showTheme();
                pushScreen(ThemeController.getInstance());
                break;
            default:
                throw new IllegalArgumentException("IllegalArgument type:" + event.what);
        }
    }

    /**
     * 0 makes MineController the root, and every other value makes WebViewController the root.
     */
    public final void onSwitchTab(NotificationEvent event) {
        switch (event.what) {
            case 0:
                setRootScreen(MineController.getInstance());
                break;
            default:
                setRootScreen(WebViewController.getInstance());
                break;
        }
    }

    public final void openPlayer() {
        pushScreen(PlayerScreen.getInstance());
    }

    /**
     * Runs the batched download check. Songs for which checkDownloadable returns a non-zero
     * resource id are shown in a toast and dropped. Songs that are valid but already have a task
     * count as duplicates and stay in the list. Example: 3 pending, 1 invalid and 1 existing
     * leaves 2 pending with duplicateCount 1, so the single-song dialog shows that song's title.
     */
    @Override
    public boolean handleMessage(Message message) {
        boolean handled = false;
        if (message.what == 0) {
            List duplicates = new ArrayList<>();
            List invalid = new ArrayList<>();
            int duplicateCount = 0;
            for (MusicItem song : (List<MusicItem>) pendingSongs) {
                models.getDownloadManager();
                int errorRes = DownloadManager.checkDownloadable(song);
                if (errorRes == 0) {
                    if (models.getDownloadManager().findTaskByUrl(song.getMusicId()) != null) {
                        duplicateCount++;
                        duplicates.add(song);
                    }
                    continue;
                }
                ToastUtil.showToastResource(errorRes, 0);
                invalid.add(song);
            }
            // When every pending song was invalid, the batch ends here with the message handled
            // and nothing started.
            pendingSongs.removeAll(invalid);
            if (pendingSongs.size() == 0) {
                handled = true;
            } else {
                if (duplicateCount > 0) {
                    String text;
                    if (duplicateCount == 1) {
                        MusicItem song = (MusicItem) duplicates.get(0);
                        // A single duplicate picks its message from the task state: 2 uses the
                        // downloaded text, any other state the downloading text. Several
                        // duplicates use one message with the count.
                        int textRes = models.getDownloadManager().findTaskByUrl(song.getMusicId()).getState() == 2
                                ? R.string.create_downloaded_task_duplicatly_dialog_message
                                : R.string.create_downloading_task_duplicatly_dialog_message;
                        text = String.format(activity.getResources().getString(textRes), song.getTitle());
                    } else {
                        text = String.format(activity.getResources()
                                .getString(R.string.create_download_task_duplicatly_several_dialog_title),
                                Integer.valueOf(duplicateCount));
                    }
                    DialogBuilder dialog = new AlertDialogBuilder(activity);
                    dialog.setTitle(R.string.create_download_task_duplicatly_dialog_title);
                    dialog.message = text;
                    dialog.setPositiveButton(android.R.string.ok, new CollapseClickListener(this));
                    dialog.setNegativeButton(android.R.string.cancel, null);
                    dialog.dismissListener = new PendingSongsClearOnDismiss(this);
                    dialog.createDialog().dialog.show();
                } else {
                    // With no duplicates, download starts directly, still subject to the wifi-only
                    // confirmation.
                    startPendingDownloads(false);
                }
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Each request cancels the queued batch message and posts it again 50 ms later. Example: five
     * requests 10 ms apart lead to one handleMessage, 50 ms after the last one.
     */
    @Subscribe
    public void onDownloadJson(JsonEvent event) {
        MusicItem song = MusicModel.fromJson((JSONObject) event.obj);
        pendingSongs.add(song);
        messageHandler.removeMessages(0);
        messageHandler.sendMessageDelayed(Message.obtain(messageHandler, 0), 50L);
    }

    /**
     * A song that already has a task in state 2 gets the saved file and cover paths, is added to
     * the local queue and plays at the returned index. A task in any other state is toggled. A
     * song with no task joins the 50 ms download batch. A null song is ignored.
     */
    @Subscribe
    public void onDownloadOnlineSong(DownloadOnlineSongEvent event) {
        MusicItem song = MusicModel.fromOnlineSong((NormalizedMusic) event.obj);
        if (song != null) {
            DownloadTask task = models.getDownloadManager().findTaskByUrl(song.getMusicId());
            if (task != null) {
                if (task.getState() == 2) {
                    song.setFilepath(task.getSaveDir() + task.getFileName());
                    song.setAlbumArt(StoragePaths.peekInstance().getAlbumArtDir() + DownloadManager.getImageFileName(song));
                    int index = models.getMusicModel().addSong(song, "local");
                    MusicItemList queue = models.getMusicModel().getQueue("local");
                    if (queue != null) {
                        StatsReporter.reportDownloadEvent("dbtn_play");
                        models.getMusicModel().setQueue(queue.getItems(), "local");
                        models.getMusicModel().getPlayback().play(index, queue.getItems());
                    }
                } else {
                    models.getDownloadManager().toggleTask(task.getSeq());
                }
            } else {
                pendingSongs.add(song);
                messageHandler.removeMessages(0);
                messageHandler.sendMessageDelayed(Message.obtain(messageHandler, 0), 50L);
            }
        }
    }

    @Subscribe
    public void onLyricRequest(LyricRequestEvent event) {
        models.lyricsModel.handleRequest(event);
    }

    /**
     * A non-empty label adds the songs directly. Otherwise a chooser lists favorites, most played
     * and then the user playlists, and PlaylistPickListener gets the songs.
     */
    @Subscribe
    public void onAddToPlaylist(SongListSelectionEvent event) {
        String playlistName = event.label;
        ArrayList songs = event.songs;
        List list = new ArrayList<>();
        if (StringUtils.isNotEmpty(playlistName)) {
            addToPlaylist(songs, playlistName);
        } else {
            list.add(PlaylistStore.favoritePlaylistItem());
            list.add(PlaylistStore.playMostPlaylistItem());
            PlaylistStore playlists = models.playlistStore;
            List userPlaylists = PlaylistStore.getAllPlaylists();
            if (userPlaylists != null) {
                list.addAll(userPlaylists);
            }
            PlaylistAdapter adapter = new PlaylistAdapter(list);
            DialogBuilder dialog = new AlertDialogBuilder(activity);
            dialog.title = "Please choose";
            dialog.iconResId = R.drawable.shalog_icon_choose;
            dialog.setAdapter(adapter, new PlaylistPickListener(this, songs));
            dialog.createDialog().dialog.show();
        }
    }

    /**
     * The name "favorite" goes to the local model's favorites, and any other name to the playlist
     * store. An empty song list only shows the first toast text and changes nothing.
     */
    final void addToPlaylist(List songs, String playlistName) {
        if (songs.isEmpty()) {
            ToastUtil.showToast("\u6dfb\u52a0\u5230\u64ad\u653e\u5217\u8868\u5931\u8d25\uff01", 0);
        } else {
            if (playlistName.equals("favorite")) {
                models.getLocalModel().addFavorites(songs);
            } else {
                models.playlistStore.addSongsToPlaylist(playlistName, songs);
            }
            ToastUtil.showToast("\u6dfb\u52a0\u5230\u64ad\u653e\u5217\u8868\u6210\u529f\uff01", 0);
        }
    }

    public final void showUpdateDialog() {
        DialogBuilder dialog = new AlertDialogBuilder(activity);
        dialog.setTitle(R.string.new_version_updates_dialog_title);
        dialog.setMessage(R.string.new_version_updates_dialog_content);
        dialog.setPositiveButton(R.string.new_version_updates_dialog_button, null);
        dialog.createDialog().dialog.show();
    }

    /**
     * Does nothing when no songs are pending. An unconfirmed call on a non-wifi network with
     * wifi-only set shows a confirmation dialog and leaves the songs pending. Otherwise the list
     * is copied before clearing, so AddDownloadsTask works on a fixed batch. Example toasts: "1
     * download task Added" and "2 download tasks Added".
     */
    private void startPendingDownloads(boolean confirmed) {
        if (pendingSongs.size() != 0) {
            if (!confirmed && !NetworkStatus.isWifi() && models.getSettings().record.isWifiOnly()) {
                DialogBuilder dialog = new AlertDialogBuilder(activity);
                dialog.setTitle(R.string.start_download_if_wifi_only_title);
                dialog.setMessage(R.string.start_download_if_wifi_only_message);
                dialog.setPositiveButton(android.R.string.ok, new ExpandClickListener(this));
                dialog.setNegativeButton(android.R.string.cancel, null);
                dialog.dismissListener = new PendingSongsClearOnDismissAlt(this);
                dialog.createDialog().dialog.show();
            } else {
                ArrayList songs = new ArrayList<>(pendingSongs);
                ToastUtil.showToast(new StringBuilder().append(pendingSongs.size()).append(" download task")
                        .append(pendingSongs.size() > 1 ? "s" : "").append(" Added").toString(), 0);
                pendingSongs.clear();
                TaskScheduler.execute(new AddDownloadsTask(this, songs));
            }
        }
    }

    /**
     * An unknown task id is ignored.
     */
    @Subscribe
    public void onCancelDownload(CancelDownloadEvent event) {
        DownloadTask task = models.getDownloadManager().findTask(event.taskId);
        if (task != null) {
            task.requestCancel();
        }
    }

    public final void finishActivity() {
        Log.e("MainController", "debug actionvit");
        activity.finish();
    }

    public final Activity getActivity() {
        return activity;
    }

    /**
     * These show handlers only forward to viewHolder and push no screen, unlike onOpenHotMusic.
     */
    @Subscribe
    public void onShowSleepTimer(ShowSleepTimerEvent event) {
        viewHolder.showSleepTimer();
    }

    @Subscribe
    public void onShowSearch(ShowSearchEvent event) {
        viewHolder.showSearch();
    }

    /**
     * Suspends download tasks, pauses image loading and releases download resources. Resume only
     * restores image loading; downloads are not resumed here.
     */
    @Subscribe
    public void onPauseBackgroundWork(PauseBackgroundWorkEvent event) {
        models.getDownloadManager().pauseAll();
        ImageLoaderHelper.setPaused(true);
        models.getDownloadManager().releaseResources();
    }

    @Subscribe
    public void onResumeBackgroundWork(ResumeBackgroundWorkEvent event) {
        ImageLoaderHelper.setPaused(false);
    }

    @Subscribe
    public void onShowEarphoneDialog(ShowEarphoneDialogEvent event) {
        earphoneController.showEarphoneDialog();
    }

    @Subscribe
    public void onShowShare(ShowShareEvent event) {
    }

    /**
     * Applies the event's earphone type, with true and false as the two flags.
     */
    @Subscribe
    public void onEarphoneType(EarphoneTypeEvent event) {
        EarphoneModel.getInstance().applyType(event.type, true, false);
    }

    /**
     * Registers the earphone receiver on request, without the guide check used in
     * onActivityVisible.
     */
    @Subscribe
    public void onEarphoneCheck(EarphoneCheckEvent event) {
        earphoneController.register();
    }

    @Subscribe
    public void onShowAllSongs(ShowAllSongsEvent event) {
        viewHolder.showAllSongs();
    }

    @Subscribe
    public void onShowNewAdd(ShowNewAddEvent event) {
        viewHolder.showNewAdd();
    }

    @Subscribe
    public void onShowFavorite(FavoritesEvent event) {
        viewHolder.showFavorite();
    }

    @Subscribe
    public void onShowPlayHistory(HistoryEvent event) {
        viewHolder.showPlayHistory();
    }

    @Subscribe
    public void onShowSoundEnhance(ShowSoundEnhanceEvent event) {
        viewHolder.showSoundEnhance();
    }

    @Subscribe
    public void onTurnOffOffline(TurnOffOfflineEvent event) {
        viewHolder.showTurnOffOfflineDialog();
    }

    @Subscribe
    public void onReportLyric(ReportLyricEvent event) {
        new LyricReportDialog(this).show();
    }

    @Subscribe
    public void onUpgradeDownload(ShowUpgradeDownloadEvent event) {
        viewHolder.showUpgradeDownloadDialog();
    }

    @Subscribe
    public void onUpgradeLyrics(ShowLyricsUpgradeEvent event) {
        viewHolder.showUpgradeConfirm();
    }

    /**
     * The event payload is the APK path, as a String.
     */
    @Subscribe
    public void onInstallApk(InstallApkEvent event) {
        PackageUtil.installApk((String) event.obj);
    }
}
