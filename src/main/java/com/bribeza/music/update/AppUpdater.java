package com.bribeza.music.update;

import com.bribeza.base.FlagStore;
import com.bribeza.base.http.HttpHelper;
import com.bribeza.base.http.NetworkUtils;
import com.bribeza.base.platform.NetworkStatus;
import com.bribeza.base.platform.StoragePaths;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.ExceptionUtils;
import com.bribeza.base.util.HttpUtils;
import com.bribeza.base.util.PackageUtil;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.base.util.TaskScheduler;
import com.bribeza.base.util.ToastUtil;
import com.bribeza.remoteconfig.RemoteConfigLoader;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.DownloadManager;
import com.bribeza.music.network.query.ShowUpgradeDownloadEvent;
import com.bribeza.music.network.query.InstallApkEvent;

import org.json.JSONObject;

public class AppUpdater {
    static final String apkDir = StoragePaths.peekInstance().getCacheDir();
    static String apkUrl = "http://files.example/s/uae/g/0z/apk/official/app.apk";
    /**
     * Set while a pass runs, so an automatic check does not start a second one; a manual check
     * ignores it.
     */
    static boolean checking = false;
    /**
     * Manual checks show a toast at each stage, skip the time limits and download even when
     * NetworkStatus.isDownloadAllowed is false.
     */
    static boolean manual = false;
    static DownloadManager downloader = null;

    /**
     * Manual checks need only a network, with a toast when there is none; automatic checks also
     * need both the time since the last check and the time since the last prompt to exceed their
     * limits.
     */
    static boolean shouldCheck() {
        boolean ambiguous = true;
        if (manual) {
            if (NetworkUtils.isNetworkAvailable()) {
                ambiguous = true;
            } else {
                ToastUtil.showToastResource(R.string.upgrade_no_network, 0);
                ambiguous = false;
            }
        } else if (!NetworkUtils.isNetworkAvailable()) {
            ambiguous = false;
        } else {
            long checkIntervalMillis = FlagStore.readLong("5432ed86791f8235546384fded31e043");
            if (checkIntervalMillis <= 0) {
                // Defaults are 72 hours between checks and 12 hours after a prompt; a check 80
                // hours after the last one and 13 hours after the last prompt proceeds, while 70
                // hours or 11 hours stops it.
                checkIntervalMillis = 259200000L;
            }
            long retryIntervalMillis = FlagStore.readLong("d379bbd0cfb052f1cabf84b4f6a726f8");
            if (retryIntervalMillis <= 0) {
                retryIntervalMillis = 43200000L;
            }
            long now = System.currentTimeMillis();
            // Written by fetchLatestVersion on each non-empty response; the prompt time below is
            // written by promptInstall.
            long lastCheckTime = FlagStore.readLong("fbc8939d0cb70e4cab865641f43589b2");
            long lastPromptTime = FlagStore.readLong("2af2a683ab67d0e6f749e721776787b1");
            if (now - lastCheckTime <= checkIntervalMillis || now - lastPromptTime <= retryIntervalMillis) {
                ambiguous = false;
            } else {
                ambiguous = true;
                StatsReporter.reportSettingClick("chkauto");
            }
        }
        return ambiguous;
    }

    static boolean isNewVersion(String version) {
        boolean ambiguous = true;
        if (StringUtils.isNotEmpty(version)) {
            if (StringUtils.compareVersions(version, "2.0.0.0") > 0) {
                FlagStore.setFlag("d9780c8f70208dce3310cfb7ceac336a", true);
                StatsReporter.reportUpgrade("new");
            } else {
                if (manual) {
                    ToastUtil.showToastResource(R.string.upgrade_already_latest, 0);
                }
                FlagStore.setFlag("d9780c8f70208dce3310cfb7ceac336a", false);
                ambiguous = false;
                StatsReporter.reportUpgrade("nonew");
            }
        } else {
            ambiguous = false;
        }
        return ambiguous;
    }

    /**
     * Returns false when there is no DownloadManager, or when an automatic check may not download
     * now, in which case promptInstall(null) posts the download dialog event instead. The package
     * is saved under the name that needsDownload looks for.
     */
    static boolean startDownload() {
        if (downloader != null) {
            if (manual) {
                ToastUtil.showToastResource(R.string.upgrade_downloading, 0);
            }
            if (manual || NetworkStatus.isDownloadAllowed()) {
                downloader.addDownloadFromUrl(apkUrl, apkDir, "yolo_upgrade.apk", new ApkDownloadListener());
                StatsReporter.reportUpgrade("download");
                return true;
            } else {
                promptInstall(null);
            }
        }
        return false;
    }

    static boolean needsDownload(String version) {
        boolean ambiguous = false;
        String apkfile = StringUtils.joinPaths(new String[]{apkDir, "yolo_upgrade.apk"});
        if (!isDownloadValid(apkfile) || StringUtils.compareVersions(PackageUtil.getArchiveVersionName(apkfile), version) < 0) {
            ambiguous = true;
        } else {
            promptInstall(apkfile);
        }
        return ambiguous;
    }

    static boolean clearChecking() {
        checking = false;
        return false;
    }

    public static void reset() {
        checking = false;
        manual = false;
        downloader = null;
    }

    /**
     * Stores the DownloadManager, then under the class lock records the mode and schedules a pass
     * unless an automatic check finds one already running.
     */
    public static void check(DownloadManager downloadManager, boolean isManual) {
        downloader = downloadManager;
        synchronized (AppUpdater.class) {
            manual = isManual;
            if (isManual || !checking) {
                checking = true;
                TaskScheduler.schedule(0, new Runnable() {
                    @Override
                    public final void run() {
                        // Each branch that ends the pass without a download in flight calls
                        // clearChecking, so a later automatic check can run.
                        if (shouldCheck() && !RemoteConfigLoader.isGoogleHomeUrl()) {
                            String latestVersion = fetchLatestVersion();
                            if (isNewVersion(latestVersion)) {
                                if (needsDownload(latestVersion)) {
                                    if (!startDownload()) {
                                        clearChecking();
                                    }
                                } else {
                                    clearChecking();
                                }
                            } else {
                                clearChecking();
                            }
                        } else {
                            clearChecking();
                        }
                    }
                });
            }
        }
    }

    static String fetchLatestVersion() {
        if (manual) {
            ToastUtil.showToastResource(R.string.upgrade_checking, 0);
        }
        // Returned unless a response parses and carries a valid package URL, so every failure
        // looks like no update.
        String latestVersion = "2.0.0.0";
        try {
            String responseText = HttpHelper.fetchText("http://config.example/getAppConfig?resourcesKey=updateCheck", 5000);
            if (StringUtils.isNotEmpty(responseText)) {
                // Recorded before parsing, so even a malformed answer delays the next automatic
                // check.
                FlagStore.setLong("fbc8939d0cb70e4cab865641f43589b2", System.currentTimeMillis());
                JSONObject jsonObject = new JSONObject(responseText).getJSONObject("updateCheck");
                String tempLatestVersion = jsonObject.getString("ver");
                String normalizeUrl = HttpUtils.normalizeUrl(jsonObject.getString("packageUrl"));
                // Version and apkUrl are taken together, and only when the URL normalizes to a
                // valid one.
                if (StringUtils.isNotEmpty(normalizeUrl) && HttpUtils.isValidUrl(normalizeUrl)) {
                    latestVersion = tempLatestVersion;
                    apkUrl = normalizeUrl;
                }
                // getString throws when notes is missing; the catch below handles it after the
                // version and URL have already been taken.
                String releaseNotes = jsonObject.getString("notes");
                if (StringUtils.isNotEmpty(releaseNotes)) {
                    FlagStore.writeString("7bac608b79ccb9c5447812e16cffc220", releaseNotes);
                }
            }
        } catch (Throwable throwable) {
            ExceptionUtils.checkRuntimeCause(throwable);
        }
        return latestVersion;
    }

    /**
     * Clears checking on every call, because the listener's call here ends a pass that started a
     * download; an empty path returns false with no report.
     */
    static boolean isDownloadValid(String apkfile) {
        boolean ambiguous = false;
        if (StringUtils.isNotEmpty(apkfile)) {
            // The downloaded APK must carry the same signature as the installed app
            String apkSignature = PackageUtil.getArchiveSignatureMd5(apkfile);
            String ourSignature = PackageUtil.getSignatureMd5(AppContext.getPackageName());
            if (StringUtils.isNotEmpty(apkSignature) && StringUtils.isNotEmpty(ourSignature) && apkSignature.equals(ourSignature)) {
                ambiguous = true;
                StatsReporter.reportUpgrade("down_ok");
            } else {
                StatsReporter.reportUpgrade("down_err");
            }
        }
        checking = false;
        return ambiguous;
    }

    static void promptInstall(String apkfile) {
        // This time feeds the retry limit in shouldCheck. A non-empty path posts InstallApkEvent;
        // otherwise ShowUpgradeDownloadEvent is posted.
        FlagStore.setLong("2af2a683ab67d0e6f749e721776787b1", System.currentTimeMillis());
        if (StringUtils.isNotEmpty(apkfile)) {
            EventBusHelper.postEventQuietly(new InstallApkEvent(apkfile));
            StatsReporter.reportUpgrade("upgradedlg");
            return;
        }
        EventBusHelper.postEventQuietly(new ShowUpgradeDownloadEvent());
        StatsReporter.reportUpgrade("showdlg");
    }
}
