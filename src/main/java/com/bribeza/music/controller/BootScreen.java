/*
 * Drives startup as a singleton screen. A CacheEvent makes MainController restore state and then
 * posts an ImportEvent. The ImportEvent handler here initializes the models, shows the music
 * fragment, clears the image disk cache and replaces this screen with either the guide screen or
 * the MineController screen. The ImportEvent is posted through TaskScheduler instead of being
 * handled inline, so within this chain restoreState() runs before initModels(). detach() reports
 * how long the screen was attached under the "boot" key.
 */
package com.bribeza.music.controller;

import com.squareup.otto.Subscribe;
import com.bribeza.base.util.InstallTracker;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.TaskScheduler;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.ScreenManager;
import com.bribeza.music.MainController;
import com.bribeza.music.image.loader.ImageLoaderHelper;
import com.bribeza.music.network.event.CacheEvent;
import com.bribeza.music.network.event.ImportEvent;

public class BootScreen extends BasePresenter {
    private long startTime;

    /**
     * Package-private so BootScreenHolder can build the single instance; the byte argument only
     * tells this overload apart from the private constructor.
     */
    BootScreen(byte unused) {
        this();
    }

    private BootScreen() {
    }

    public static BootScreen getInstance() {
        return BootScreenHolder.INSTANCE;
    }

    /**
     * Wall-clock milliseconds recorded when the ImportEvent was handled; 0 until then.
     */
    public final long getStartTime() {
        return startTime;
    }

    @Override
    public final boolean handlesBack() {
        return true;
    }

    @Override
    protected final void attach(ScreenManager sm) {
        super.attach(sm);
    }

    @Override
    protected final void detach(ScreenManager sm) {
        super.detach(sm);
        String key;
        key = "boot";
        StatsReporter.reportUsageTimeFor(key, stopNanos - startNanos);
    }

    @Subscribe
    public void onCacheEvent(CacheEvent event) {
        ((MainController) manager).restoreState();
        // The models start on the next main-loop turn, after the activity has finished onCreate.
        TaskScheduler.post(2, new Runnable() {
            @Override
            public void run() {
                EventBusHelper.postEvent(new ImportEvent());
            }
        });
    }

    @Subscribe
    public void onImportEvent(ImportEvent event) {
        startTime = System.currentTimeMillis();
        ((MainController) manager).initModels();
        getViewHolder().showMusicFragment();
        ImageLoaderHelper.clearDiskCache();
        // A true result shows the guide fragment and swaps to GuideController; otherwise the
        // update dialog may appear before the swap to MineController.
        if (GuideController.isGuideDisabled()) {
            getViewHolder().showGuideFragment();
            replaceScreen(GuideController.getInstance());
        } else {
            if (InstallTracker.isVersionUpgraded(AppContext.context)) {
                ((MainController) manager).showUpdateDialog();
            }
            replaceScreen(MineController.getInstance());
        }
    }
}
