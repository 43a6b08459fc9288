/*
 * Presenter singleton that lists the available themes for the theme fragment, applies a chosen
 * theme, and first downloads a wallpaper for themes that need one. onThemeSelected either applies
 * the theme at once through applyTheme or starts an image load whose listener is given this
 * presenter and the row view. During such a load, pendingTheme and pendingPosition remember the
 * pick. The other handlers forward player and navigation events to MainController, which manager
 * must be, because every one of them casts it.
 */
package com.bribeza.music.controller;

import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.otto.Subscribe;
import com.tool.android.AppContext;
import com.tool.theme.Theme;
import com.tool.theme.ThemeManager;
import com.tool.theme.ThemeName;
import com.bribeza.base.platform.NetworkStatus;
import com.bribeza.base.util.FileUtils;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.TaskScheduler;
import com.bribeza.base.util.ToastUtil;
import com.bribeza.music.MainController;
import com.bribeza.music.image.loader.ImageLoaderHelper;
import com.bribeza.music.network.event.BadgeEvent;
import com.bribeza.music.network.event.ColorEvent;
import com.bribeza.music.network.event.CountChangedEvent;
import com.bribeza.music.network.event.ErrorEvent;
import com.bribeza.music.network.event.ThemeListRequestEvent;
import com.bribeza.music.network.event.ThemeItemEvent;
import com.bribeza.music.network.event.TimerEvent;
import com.bribeza.music.network.request.PlaybackPausedEvent;
import com.bribeza.music.network.request.PlaybackStartedEvent;
import com.bribeza.music.network.request.ListItemRequest;
import com.bribeza.music.network.request.RecommendRequest;
import com.bribeza.music.view.theme.ThemeFragment;
import com.bribeza.music.view.theme.ThemeItem;
import com.bribeza.music.view.theme.ThemeItemView;

import java.util.ArrayList;
import java.util.List;

public class ThemeController extends BasePresenter {
    static final String TAG = ThemeController.class.getSimpleName();
    /**
     * Written only together with pendingTheme when a download starts, and left unchanged when a
     * theme is applied directly.
     */
    int pendingPosition;
    /**
     * Holds the theme whose download was last started; it is set to null whenever a theme is
     * applied without downloading.
     */
    String pendingTheme;
    private final DisplayImageOptions displayOptions;

    /**
     * Lets package code reach the private constructor; the byte value is ignored.
     */
    ThemeController(byte unused) {
        this();
    }

    /**
     * Display options are built once here and reused for every theme background download.
     */
    private ThemeController() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // The loader caches nothing, so whether a theme is ready is decided by isThemeReady
        // checking files on disk, not by loader caches.
        builder.cacheOnDisk(false);
        builder.cacheInMemory(false);
        builder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE);
        displayOptions = builder.build();
    }

    public static ThemeController getInstance() {
        return ThemeControllerHolder.INSTANCE;
    }

    @Subscribe
    public void onThemeListRequest(ThemeListRequestEvent event) {
        // Level 1 builds the theme list and hands it to the fragment, level 2 closes the list, and
        // any other level is ignored.
        int level = event.what;
        switch (level) {
            case 1:
                List<ThemeItem> items = new ArrayList<>();
                // The app context is checked before every ThemeManager access.
                AppContext.checkInitialized();
                List<Theme> themes = ThemeManager.getInstance().getThemes();
                // One item is built per theme in ThemeManager's list order, so an item's position
                // in items matches its theme's index.
                for (int i = 0; i < themes.size(); i++) {
                    Theme theme = themes.get(i);
                    String name = theme.getName();
                    Drawable drawable = theme.getDrawable(843382514, -1, -1);
                    ThemeItem item = new ThemeItem();
                    item.name = name;
                    item.thumb = drawable;
                    AppContext.checkInitialized();
                    // Only the item whose name equals the current theme's name is marked checked.
                    item.checked = ThemeManager.getInstance().getCurrentTheme().getName().equals(name);
                    // Pinned items need their wallpaper files on disk before they can be applied;
                    // see onThemeSelected.
                    item.pinned = ThemeName.valueOf(name).getWallpaper();
                    items.add(item);
                    theme.reset();
                }
                String message = "theme data:" + items;
                ThemeFragment fragment = getViewHolder().getThemeFragment();
                // When the fragment is not showing, the built list is dropped.
                if (fragment != null) {
                    // The fragment gets a new list on every level-1 request, rebuilt from
                    // ThemeManager each time.
                    fragment.setItems(items);
                }
                break;
            case 2:
                MainController controller = (MainController) manager;
                controller.pop();
                break;
        }
    }

    @Subscribe
    public void onThemeSelected(ThemeItemEvent event) {
        ThemeItemView view = event.view;
        // pos is the row index; it later reaches applyTheme for selectItem, or is stored in
        // pendingPosition while a download runs.
        int index = event.pos;
        ThemeItem item = event.theme;
        // Themes with a wallpaper must have their images downloaded before they can be applied
        if (item.pinned && !isThemeReady(item.name)) {
            // A repeat tap during a download only shows a toast and starts no second request.
            if (view.isDownloading()) {
                ToastUtil.showToast("主题正在下载中...", 0);
                return;
            } else if (!NetworkStatus.isConnected()) {
                // With no download running and no network, the handler reports a network-error
                // stat and shows a toast; the pending pick is left unchanged.
                StatsReporter.reportThemeEvent("net_error");
                ToastUtil.showToast("请检查您的网络...", 0);
                return;
            } else {
                // The image address is formed by inserting the theme name as a path segment.
                String startUrl = "http://img.musicapp.example/s/uae/g/0z/theme/" + item.name + "/theme_bg.jpg";
                // The listener keeps the view so the load result can update the same row.
                ThemeImageListener listener = new ThemeImageListener(this, (byte) 0);
                listener.themeItemView = view;
                view.showDownloading();
                ImageLoaderHelper.loadImageWithOptions(startUrl, listener, displayOptions);
                StatsReporter.reportThemeName("download", item.name, null);
                // Remembers the theme to apply once the download finishes. A later download
                // overwrites this, so only the latest pending pick is kept.
                pendingTheme = item.name;
                pendingPosition = index;
                return;
            }
        }
        // Themes without a wallpaper, or whose files are already on disk, are applied at once.
        pendingTheme = null;
        // For example, an unpinned theme, or a pinned one with both files present, reaches this
        // point and clears any pending download pick.
        applyTheme(index, item.name);
    }

    /**
     * Marks the row, reports the choice, switches the theme, then asks for a garbage collection
     * 500 ms later.
     */
    final void applyTheme(int index, String name) {
        // A missing fragment only skips the row highlight; the theme is still changed.
        ThemeFragment fragment = getViewHolder().getThemeFragment();
        if (fragment != null) {
            fragment.selectItem(index);
        }
        StatsReporter.reportThemeSelect(name);
        AppContext.checkInitialized();
        // The name is converted back to a ThemeName, so it must match one of its constants.
        ThemeManager.getInstance().changeTheme(ThemeName.valueOf(name));
        // The collection request is posted to run 500 ms after changeTheme returns; System.gc is
        // only a request that the runtime may ignore.
        TaskScheduler.postDelayed(0, new Runnable() {
            public final void run() {
                System.gc();
            }
        }, 500);
    }

    /**
     * A theme is ready only when both the wallpaper and its vague variant exist. If either one is
     * missing, the theme is downloaded again.
     */
    public static boolean isThemeReady(String name) {
        // Both lookups always run before the result is combined; missing either file makes the
        // theme not ready.
        boolean wallpaperExists = FileUtils.fileExists(Theme.getWallpaperPath(name));
        boolean vagueExists = FileUtils.fileExists(Theme.getWallpaperVaguePath(name));
        return wallpaperExists && vagueExists;
    }

    /**
     * From here on, each handler only forwards its event to MainController, in the same way as the
     * matching handlers in MineController.
     */
    @Subscribe
    public void onSongsRefresh(TimerEvent event) {
        MainController controller = (MainController) manager;
        controller.openPlayer();
    }

    @Subscribe
    public void onPlayerEvent(ListItemRequest event) {
        MainController controller = (MainController) manager;
        controller.onSongChanged(event);
    }

    @Subscribe
    public void onPlaybackStarted(PlaybackStartedEvent event) {
        MainController controller = (MainController) manager;
        controller.onPlayStarted(event);
    }

    @Subscribe
    public void onPlaybackPaused(PlaybackPausedEvent event) {
        MainController controller = (MainController) manager;
        controller.onPlaybackPaused();
    }

    /**
     * A BadgeEvent opens the play-list dialog, whatever the handler's name suggests.
     */
    @Subscribe
    public void onLibraryReload(BadgeEvent event) {
        MainController controller = (MainController) manager;
        controller.showPlayListDialog();
    }

    /**
     * A ColorEvent is passed to onPlaySong.
     */
    @Subscribe
    public void onArtistEvent(ColorEvent event) {
        MainController controller = (MainController) manager;
        controller.onPlaySong(event);
    }

    /**
     * A CountChangedEvent is passed to onPlayerClick.
     */
    @Subscribe
    public void onFolderEvent(CountChangedEvent event) {
        MainController controller = (MainController) manager;
        controller.onPlayerClick(event);
    }

    /**
     * An ErrorEvent only navigates back.
     */
    @Subscribe
    public void onPlaybackRefresh(ErrorEvent event) {
        MainController controller = (MainController) manager;
        controller.getViewHolder().goBack();
    }

    /**
     * A RecommendRequest finishes the activity.
     */
    @Subscribe
    public void onQueueEvent(RecommendRequest event) {
        MainController controller = (MainController) manager;
        controller.finishActivity();
    }

}
