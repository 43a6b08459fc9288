/*
 * Process-wide startup. It stores the Application as the shared context in several helper
 * singletons and resets the flux dispatcher's listeners. It then configures and starts analytics
 * and crash reporting, and touches the storage and folder-monitor singletons so they exist early.
 * Finally it creates one SleepTimer for the process. Context setup runs before the SDK and
 * singleton initializers that follow it.
 */
package com.bribeza.music;

import android.app.Application;

import com.flurry.android.FlurryAgent;
import com.tool.ui.flux.DispatcherHolder;
import com.tool.ui.flux.FluxDispatcher;
import com.wa.base.wa.upload.BaseStatsSender;
import com.bribeza.analytics.SessionTracker;
import com.bribeza.analytics.StatsUploader;
import com.bribeza.base.FlagStore;
import com.bribeza.base.crash.CrashSdkFacade;
import com.bribeza.base.http.NetworkUtils;
import com.bribeza.base.platform.DeviceInfo;
import com.bribeza.base.platform.StoragePaths;
import com.bribeza.base.util.AppContext;
import com.bribeza.framework.resource.ResourceUtils;
import com.bribeza.music.model.SleepTimer;
import com.bribeza.music.model.library.FolderMonitor;
import com.bribeza.remoteconfig.RemoteConfigLoader;

public class MusicApplication extends Application {
    private SleepTimer model;

    @Override
    public void onCreate() {
        super.onCreate();
        SessionTracker.startTimer();
        SessionTracker.idleHook();
        AppContext.init(this);
        com.uc.crashsdk.AppContextHolder.appContext = this;
        FluxDispatcher dispatcher = DispatcherHolder.getDispatcher();
        dispatcher.mApplication = this;
        // Listeners are cleared so the dispatcher starts empty for this process.
        dispatcher.listeners.clear();
        com.tool.android.AppContext.appContext = this;
        ResourceUtils.init(this);
        DeviceInfo.init(this);
        NetworkUtils.setContext(this);
        FlagStore.init(this);
        BaseStatsSender.init(this, new StatsUploader());
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.setLogLevel(3);
        FlurryAgent.setCaptureUncaughtExceptions(false);
        FlurryAgent.setVersionName("2.0.0.0");
        // One of two Flurry keys is chosen by RemoteConfigLoader.isGoogleHomeUrl().
        if (RemoteConfigLoader.isGoogleHomeUrl()) {
            FlurryAgent.init(this, "YOUR_FLURRY_API_KEY_1");
        } else {
            FlurryAgent.init(this, "YOUR_FLURRY_API_KEY_2");
        }
        CrashSdkFacade.init(this);
        StoragePaths.getInstance(this);
        FolderMonitor.getInstance();
        // Created once per process; getModel returns null until onCreate has run.
        if (this.model == null) {
            this.model = new SleepTimer();
        }
        SessionTracker.idleHook();
    }

    public final SleepTimer getModel() {
        return this.model;
    }
}
