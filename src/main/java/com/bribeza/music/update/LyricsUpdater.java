/*
 * Checks for a newer lyrics archive, downloads it and extracts it into LyricsModel.lyricsPrefix.
 * check schedules one pass: isCheckDue gates on network, cached files and elapsed time, and
 * fetchLatestVersion stores the remote version in latestVersion and the archive URL in lyricsUrl.
 * isNewVersion then compares against the stored installed version, prepareLocal extracts any
 * archive already on disk, and download queues a new one with a LyricsDownloadListener. unzip
 * finishes the work, recording the time and writing latestVersion as the installed version, so
 * latestVersion must be set before it runs.
 */
package com.bribeza.music.update;

import com.bribeza.base.FlagStore;
import com.bribeza.base.http.HttpHelper;
import com.bribeza.base.http.NetworkUtils;
import com.bribeza.base.platform.NetworkStatus;
import com.bribeza.base.platform.StoragePaths;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.ExceptionUtils;
import com.bribeza.base.util.FileUtils;
import com.bribeza.base.util.HttpUtils;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.base.util.TaskScheduler;
import com.bribeza.base.util.ToastUtil;
import com.bribeza.remoteconfig.RemoteConfigLoader;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.DownloadManager;
import com.bribeza.music.model.LyricsModel;
import com.bribeza.music.network.query.ShowLyricsUpgradeEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class LyricsUpdater {
    private static final String lyricsDir;
    private static String lyricsUrl;
    /**
     * Written by each scheduled pass and read by unzip, including the unzip that the download
     * listener starts later.
     */
    static String latestVersion;
    /**
     * Set while a pass runs; automatic checks do not start while it is set.
     */
    static boolean checking;
    static boolean manual;
    private static DownloadManager downloader;

    static {
        lyricsDir = StoragePaths.peekInstance().getCacheDir();
        lyricsUrl = "http://files.example/s/uae/g/0z/lyric/lyrics.zip";
        latestVersion = null;
        checking = false;
        manual = false;
        downloader = null;
    }


    /**
     * Manual checks need only a network. Automatic checks run at once when LyricsModel has no
     * cached files; otherwise both the time since the last check and the time since the last unzip
     * call must exceed their limits.
     */
    static boolean isCheckDue() {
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
        } else if (!LyricsModel.hasCachedFiles()) {
            ambiguous = true;
        } else {
            long checkIntervalMillis = FlagStore.readLong("5432ed86791f8235546384fded31e043");
            if (checkIntervalMillis <= 0) {
                checkIntervalMillis = 259200000L;
            }
            long retryIntervalMillis = FlagStore.readLong("d379bbd0cfb052f1cabf84b4f6a726f8");
            if (retryIntervalMillis <= 0) {
                // Defaults are 72 hours between checks and 24 hours after an unzip call; 80 hours
                // since the check but only 20 since the unzip still skips.
                retryIntervalMillis = 86400000L;
            }
            long now = System.currentTimeMillis();
            long lastCheckTime = FlagStore.readLong("fd63d01f13b36f1abe8ab7b2bbbc8cf7");
            long lastDownTime = FlagStore.readLong("12458b7364352ee78b34be976508950f");
            if (now - lastCheckTime <= checkIntervalMillis || now - lastDownTime <= retryIntervalMillis) {
                ambiguous = false;
            } else {
                ambiguous = true;
            }
        }
        return ambiguous;
    }

    /**
     * An empty version is never new. Without a stored version or cached files, any version counts
     * as new, with no flag set and no report. Otherwise it must compare strictly greater: stored
     * 1.2 against remote 1.3 is new, and 1.3 against 1.3 is not.
     */
    static boolean isNewVersion(String version) {
        boolean ambiguous = true;
        String cachedVersion = FlagStore.readString("018d1a186d27a59338f0ba329591a8c6");
        if (!StringUtils.isNotEmpty(version)) {
            ambiguous = false;
        } else if (StringUtils.isEmpty(cachedVersion) || !LyricsModel.hasCachedFiles()) {
            ambiguous = true;
        } else if (StringUtils.compareVersions(version, cachedVersion) <= 0) {
            ambiguous = false;
            FlagStore.setFlag("63017664247b0909651d9b6af9258b8f", false);
            StatsReporter.reportLyrics("nonew");
        } else {
            ambiguous = true;
            FlagStore.setFlag("63017664247b0909651d9b6af9258b8f", true);
            StatsReporter.reportLyrics("new");
        }
        return ambiguous;
    }

    static boolean clearChecking() {
        checking = false;
        return false;
    }

    public static void reset() {
        latestVersion = null;
        checking = false;
        manual = false;
        downloader = null;
    }

    /**
     * Manual calls always schedule a pass; automatic ones do so only when no pass is marked
     * running.
     */
    public static void check(DownloadManager downloadManager, boolean isManual) {
        downloader = downloadManager;
        synchronized (LyricsUpdater.class) {
            manual = isManual;
            if (isManual || !checking) {
                checking = true;
                TaskScheduler.schedule(0, new Runnable() {
                    @Override
                    public final void run() {
                        // Every branch that ends the pass without queuing a download calls
                        // clearChecking.
                        if (isCheckDue() && !RemoteConfigLoader.isGoogleHomeUrl()) {
                            latestVersion = fetchLatestVersion();
                            if (isNewVersion(latestVersion)) {
                                if (prepareLocal()) {
                                    if (!download()) {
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
                }, 3000L);
            }
        }
    }

    /**
     * Returns false when there is no DownloadManager. When an automatic check may not download
     * now, unzip(null) records the time and posts ShowLyricsUpgradeEvent instead.
     */
    static boolean download() {
        if (downloader != null) {
            if (manual) {
                ToastUtil.showToastResource(R.string.upgrade_lyrics_downloading, 0);
            }
            if (manual || NetworkStatus.isDownloadAllowed()) {
                downloader.addDownloadFromUrl(lyricsUrl, lyricsDir, "lyrics.zip", new LyricsDownloadListener());
                StatsReporter.reportLyrics("download");
                return true;
            }
            unzip(null);
        }
        return false;
    }

    /**
     * Returns the version only when the response parses and its full URL is valid, and updates
     * lyricsUrl along with it; every failure returns an empty string, which isNewVersion rejects.
     * The check time is stored as soon as any non-empty response arrives.
     */
    static String fetchLatestVersion() {
        if (manual) {
            ToastUtil.showToastResource(R.string.upgrade_lyrics_checking, 0);
        }
        try {
            String responseText = HttpHelper.fetchText("http://config.example/getAppConfig?resourcesKey=lyricsCheck", 5000);
            if (StringUtils.isNotEmpty(responseText)) {
                FlagStore.setLong("fd63d01f13b36f1abe8ab7b2bbbc8cf7", System.currentTimeMillis());
                JSONObject jsonObject = new JSONObject(responseText).getJSONObject("lyricsCheck");
                String version = jsonObject.getString("ver");
                String normalizeUrl = HttpUtils.normalizeUrl(jsonObject.getString("full"));
                if (StringUtils.isNotEmpty(normalizeUrl) && HttpUtils.isValidUrl(normalizeUrl)) {
                    lyricsUrl = normalizeUrl;
                    return version;
                }
            }
        } catch (Throwable throwable) {
            ExceptionUtils.checkRuntimeCause(throwable);
        }
        return "";
    }

    /**
     * Extracts an archive left on disk by an earlier download before a new one is queued, and
     * always returns true, so the pass always goes on to download.
     */
    static boolean prepareLocal() {
        String lyricsfile = StringUtils.joinPaths(new String[]{lyricsDir, "lyrics.zip"});
        if (!FileUtils.isEmptyFile(lyricsfile)) {
            unzip(lyricsfile);
        }
        return true;
    }

    static void unzip(String zipfile) {
        // Stored first, so even the path with no file restarts the retry limit in isCheckDue.
        FlagStore.setLong("12458b7364352ee78b34be976508950f", System.currentTimeMillis());
        if (FileUtils.isEmptyFile(zipfile)) {
            EventBusHelper.postEventQuietly(new ShowLyricsUpgradeEvent());
        } else {
            try {
                // Removes the old lyrics before extracting, so entries from a previous archive do
                // not survive.
                FileUtils.deleteFile(LyricsModel.lyricsPrefix);
                String targetDir = LyricsModel.lyricsPrefix;
                ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipfile));
                while (true) {
                    ZipEntry zipEntry = zipInputStream.getNextEntry();
                    if (zipEntry == null) {
                        break;
                    }
                    String fileName = zipEntry.getName();
                    if (zipEntry.isDirectory()) {
                        // Directory entry names end with '/', and that last character is cut off
                        // here.
                        String dirName = fileName.substring(0, fileName.length() - 1);
                        File dir = new File(targetDir + File.separator + dirName);
                        // Stop at an entry that would land outside the target directory
                        if (!FileUtils.isSubPathOf(dir, new File(targetDir))) {
                            break;
                        }
                        dir.mkdirs();
                    } else {
                        File file = new File(targetDir + File.separator + fileName);
                        // Stop at an entry that would land outside the target directory
                        if (!FileUtils.isSubPathOf(file, new File(targetDir))) {
                            break;
                        }
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        file.createNewFile();
                        FileOutputStream fos = new FileOutputStream(file);
                        // Copies the entry in 1024-byte chunks until read returns -1 at the end of
                        // this entry.
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int readBytes = zipInputStream.read(buffer);
                            if (readBytes == -1) {
                                break;
                            }
                            fos.write(buffer, 0, readBytes);
                            fos.flush();
                        }
                        fos.close();
                    }
                }
                // Also reached after the loop stops at an outside entry, so the archive is still
                // deleted and the cache reloaded. An exception skips this, leaving the archive on
                // disk for prepareLocal to extract on the next pass.
                zipInputStream.close();
                // 删除zip
                FileUtils.deleteFile(zipfile);
                LyricsModel.reloadCache();
                StatsReporter.reportLyrics("success");
            } catch (Throwable throwable) {
                ExceptionUtils.logException(throwable);
            }
            // isNewVersion reads this back as the installed version on later checks.
            FlagStore.writeString("018d1a186d27a59338f0ba329591a8c6", latestVersion);
        }
    }
}
