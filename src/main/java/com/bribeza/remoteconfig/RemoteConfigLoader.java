/*
 * Fetches a channel-specific app config as JSON on a background task and copies chosen fields into
 * persistent flags and preferences. load() schedules one loadConfig() run, guarded by the running
 * flag. loadConfig() picks its endpoint and JSON key from isGpChannel(), stores a validated home
 * page URL, a tab index and a local-home switch, then sets loaded. isGoogleHomeUrl() reads the
 * same stored URL. Comparing it before and after a load shows whether the home page left a Google
 * address, which posts an OnlineEnabledEvent.
 */
package com.bribeza.remoteconfig;

import com.bribeza.base.FlagStore;
import com.bribeza.base.http.HttpHelper;
import com.bribeza.base.util.ExceptionUtils;
import com.bribeza.base.util.HttpUtils;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.SharedPrefsHelper;
import com.bribeza.base.util.StringUtils;
import com.bribeza.base.util.TaskScheduler;
import com.bribeza.music.YoloContentProvider;
import com.bribeza.music.network.query.OnlineEnabledEvent;

import org.json.JSONObject;

public class RemoteConfigLoader {
    static boolean running = false;
    /**
     * Retries left after failed loads; starting at 3, the config gets at most four attempts, ten
     * minutes apart.
     */
    static int retryCount = 3;
    /**
     * Set once a config has been fetched and read.
     */
    static boolean loaded = false;

    static void loadConfig() {
        String configUrl;
        String configName;
        if (isGpChannel()) {
            configUrl = "http://app.example/getAppConfig?resourcesKey=getGPConfig";
            configName = "getGPConfig";
        } else {
            configUrl = "http://app.example/getAppConfig?resourcesKey=getConfig";
            configName = "getConfig";
        }
        // Taken before fetching so the later check sees whether this load moved the home page away
        // from a Google URL.
        boolean oldGoogle = isGoogleHomeUrl();
        try {
            String ret = HttpHelper.fetchText(configUrl, 5000);
            if (StringUtils.isNotEmpty(ret)) {
                JSONObject jb = new JSONObject(ret);
                jb = jb.getJSONObject(configName);
                if (isGpChannel()) {
                    String ver = jb.getString("ver");
                    // 版本号不一致时不应用远程配置
                    if (StringUtils.isEmpty(ver) || !"2.0.0.0".equals(ver)) {
                        // Returning here skips setting loaded and the event check, and counts as
                        // no failure, so no retry is scheduled.
                        return;
                    }
                }
                String pageUrl = HttpUtils.normalizeUrl(jb.getString("url"));
                if (StringUtils.isNotEmpty(pageUrl) && HttpUtils.isValidUrl(pageUrl)) {
                    String oldPageUrl = FlagStore.readString("732c871cf97c9d5dd57a54bc3f5657cd");
                    if (!oldPageUrl.equals(pageUrl)) {
                        FlagStore.writeString("732c871cf97c9d5dd57a54bc3f5657cd", pageUrl);
                    }
                }
                String indexStr = jb.getString("tab");
                if (StringUtils.isNotEmpty(indexStr)) {
                    int oldIndex = FlagStore.readInt("49baa8d6b8ba8be262e8144382d02449");
                    // A non-numeric tab throws here and takes the retry path after any new URL has
                    // already been stored.
                    int newIndex = Integer.parseInt(indexStr);
                    // 远程只允许切换到索引为0的tab
                    if (newIndex != oldIndex && newIndex >= 0 && newIndex <= 0) {
                        FlagStore.setInt("49baa8d6b8ba8be262e8144382d02449", newIndex);
                    }
                }
                // Kept in its own try so a missing or non-boolean localhome does not send the
                // whole load into a retry.
                try {
                    SharedPrefsHelper.putBoolean("homepagelocal", jb.getBoolean("localhome"));
                } catch (Exception e) {
                    ExceptionUtils.checkRuntimeCause(e);
                }
                loaded = true;
            }
            if (oldGoogle && !isGoogleHomeUrl()) {
                EventBusHelper.postEventQuietly(new OnlineEnabledEvent());
            }
        } catch (Throwable e) {
            // Any failure, such as a missing key in getString or getJSONObject, lands here and
            // schedules a full loadConfig() again while retries remain.
            ExceptionUtils.checkRuntimeCause(e);
            if (retryCount > 0) {
                retryCount--;
                TaskScheduler.postDelayed(0, new Runnable() {
                    @Override
                    public final void run() {
                        loadConfig();
                    }
                }, 10 * 60 * 1000L);
            }
        }
    }

    public static boolean isGpChannel() {
        return "gp".equals(YoloContentProvider.getChannel());
    }

    public static boolean isGoogleHomeUrl() {
        String psss = FlagStore.readString("732c871cf97c9d5dd57a54bc3f5657cd");
        if (StringUtils.isEmpty(psss) || !HttpUtils.isValidUrl(psss)) {
            if (isGpChannel()) {
                psss = "http://www.google.com/m";
            } else {
                psss = "http://app.example/index?uc_param_str=dnfrpfbivesscpgimibtbmntnisieijblauputoggd";
            }
        }
        // Without a valid stored URL the channel default decides: the gp default contains google,
        // the other does not.
        return psss.contains("google");
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static void load() {
        if (!running) {
            synchronized (RemoteConfigLoader.class) {
                running = true;
                TaskScheduler.post(0, new Runnable() {
                    @Override
                    public final void run() {
                        RemoteConfigLoader.loadConfig();
                        // Cleared once the synchronous loadConfig() returns, so delayed retries,
                        // which call loadConfig() directly, never hold the flag.
                        RemoteConfigLoader.running = false;
                    }
                });
            }
        }
    }
}
