/*
 * Collects app telemetry. Each static method builds a StatEvent from a category, an action and
 * optional key/value strings, then passes it to EventLogger under a channel name, mostly "corepv"
 * or "udata". A few methods work out values before logging: they scale durations by integer
 * division, pull the host out of a download URL, or take a file name from a path. The only shared
 * state is lastReportTime, which throttles the system-info report; release resets it. Some reports
 * run away from the caller through TaskScheduler: the delayed usage report, the system-info field
 * list and the play-info database lookup.
 */
package com.bribeza.base.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.wa.base.wa.EventLogger;
import com.wa.base.wa.StatEvent;
import com.bribeza.base.FlagStore;
import com.bribeza.base.platform.StoragePaths;
import com.bribeza.analytics.ListCategory;
import com.bribeza.download.DownloadTask;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.model.EarphoneModel;
import com.bribeza.music.model.library.item.AlbumItem;
import com.bribeza.music.model.playlist.MusicItem;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * All members are static. The only mutable state is lastReportTime, so concurrent callers of
 * reportSystemInfo and release share that one value.
 */
public final class StatsReporter {
    /**
     * Wall-clock millisecond time of the last unforced system-info report that passed the
     * throttle. The starting value 0 lets the first check pass, because any current clock reading
     * is far more than 3,600,000 past zero.
     */
    private static long lastReportTime = 0;

    /**
     * Passes code 1 to logSession, while reportSessionEnd passes 2. reportUsageDelayed calls the
     * end report after its usage events.
     */
    public static void reportSessionStart() {
        EventLogger.logSession(1);
    }

    public static void reportSessionEnd() {
        EventLogger.logSession(2);
    }

    public static void reportHookSuccess() {
        EventLogger.logNow("corepv", StatEvent.create().category("root").action("hook_succ"));
    }

    public static void reportBootCrash(final boolean fromService) {
        // The flag only picks the action name: true gives "crash" and false gives "crashsvc".
        EventLogger.log("corepv", StatEvent.create().category("boot").action(fromService ? "crash" : "crashsvc"));
    }

    public static void reportCrashLog() {
        EventLogger.log("corepv", StatEvent.create().category("boot").action("crashlog"));
    }

    // fcode: errorCode
    public static void reportWebviewFail(final int errCode, final boolean inBoot) {
        // Both values are sent as text, so -2 and true become "-2" and "true". The extra argument
        // "class" is passed along with the event.
        EventLogger.logWithFields("corepv", StatEvent.create()
                .category("webview")
                .action("fail2")
                .put("fcode", String.valueOf(errCode))
                .put("boot_first", String.valueOf(inBoot)), "class");
    }

    public static void reportWebviewLoad(final long loadDuration) {
        // Integer division by 1,000,000 truncates, so 2,750,000 becomes 2 and any input below
        // 1,000,000 becomes 0. The boot, usage and play reports below scale their input the same
        // way.
        final long duration = loadDuration / 1000000;
        EventLogger.logWithFields("udata", StatEvent.create()
                .category("webview")
                .action("load2")
                .put("load_tm", String.valueOf(duration)), "class");
    }

    public static void release() {
        // Setting the field back to 0 makes the next unforced reportSystemInfo call pass the
        // one-hour check.
        lastReportTime = 0;
    }

    public static void reportUsageDelayed(final String bootId, final String status) {
        // The runnable is handed to TaskScheduler.postDelayed with a first argument of 0 and a
        // delay argument of 10000, so nothing in it runs on the calling thread.
        TaskScheduler.postDelayed(0, new Runnable() {
            @Override
            public void run() {
                try {
                    // The same usage event (status parameter, category usage, action bootId) is
                    // logged twice, first with the flag false and then with it true.
                    EventLogger.logFlagged("corepv", false, StatEvent.create().put("status", status).category("usage").action(bootId));
                    EventLogger.logFlagged("corepv", true, StatEvent.create().put("status", status).category("usage").action(bootId));
                    // The sleep blocks the scheduler thread for five seconds, so the session-end
                    // report comes at least that long after the two usage events.
                    Thread.sleep(5000);
                    reportSessionEnd();
                } catch (Throwable e) {
                    // Any Throwable, including an interrupt during the sleep, is passed to
                    // ExceptionUtils.checkRuntimeCause instead of escaping the runnable. If the
                    // throw happens before the sleep, the session-end report is skipped.
                    ExceptionUtils.checkRuntimeCause(e);
                }
            }
        }, 10000);
    }

    public static void reportSystemInfoIfDue() {
        // An unforced call only reports when more than an hour has passed since the last unforced
        // report.
        reportSystemInfo(false);
    }

    /**
     * Throttles with lastReportTime. For example, if the last report was at T, an unforced call at
     * T+1,000,000 returns at once. A call at T+3,600,001 reports and moves lastReportTime to that
     * time. A difference of exactly 3,600,000 still counts as inside the window.
     */
    public static void reportSystemInfo(final boolean force) {
        final long time = System.currentTimeMillis();
        // at most once an hour unless forced
        if (time - lastReportTime <= 3600000L) {
            // A forced call inside the window reports but leaves lastReportTime unchanged, so it
            // does not push back the next unforced report.
            if (!force) return; // do not report frequently
        } else {
            lastReportTime = time;
        }
        // The field list is logged from TaskScheduler.post with a first argument of 1, so the
        // caller returns before the event is built.
        TaskScheduler.post(1, new Runnable() {

            @Override
            public void run() {
                // Only field names are passed here. No values are computed in this class;
                // EventLogger receives the names under the "system" channel.
                EventLogger.logFields("system",
                        "utdid",
                        "aid",
                        "ch",
                        "ver",
                        "sver",
                        "bseq",

                        "ml",
                        "bd",
                        "rom",
                        "asdk",
                        "cpu",

                        "imei",
                        "imsi",
                        "mac",

                        "width",
                        "height",
                        "lang",
                        "cc",
                        "isp",

                        "tmem",
                        "amem",
                        "trom",
                        "arom",
                        "hsd",
                        "tsd",
                        "asd",
                        "class",
                        "apn");
            }
        });
    }

    public static void reportLocalSongCount(final int count) {
        EventLogger.log("udata", StatEvent.create()
                .category("player")
                .action("songs")
                .put("num", String.valueOf(count)));
    }

    public static void reportFirstLaunchSongCount(final int count) {
        EventLogger.log("udata", StatEvent.create()
                .category("player")
                .action("init_songs_count")
                .put("num", String.valueOf(count)));
    }

    public static void reportAlbumCoverRate(float progress) {
        // Multiplies by 100 and truncates toward zero, so 0.456 gives "45" and 1.0 gives "100".
        // There is no clamping, so 1.5 would be sent as "150".
        final String percent = String.valueOf((int) (progress * 100.0));
        EventLogger.log("udata", StatEvent.create()
                .category("player")
                .action("album")
                .put("num", percent));
    }

    public static void reportEqualizerPreset(final int eqMode) {
        EventLogger.log("udata", StatEvent.create()
                .category("player")
                .action("eq_mode")
                .put("mode", String.valueOf(eqMode)));
    }

    public static void reportAutoSleep(final String sleepTime) {
        EventLogger.log("udata", StatEvent.create()
                .category("function")
                .action("auto_sleep")
                .put("sleep_value", sleepTime));
    }

    public static void reportNetworkChange() {
        // Uses the logNowWithFields variant and passes four field names with the network-change
        // event.
        EventLogger.logNowWithFields("udata", StatEvent.create()
                        .category("network")
                        .action("change"),
                "bssid",
                "ssid",
                "mac",
                "class");
    }


    public static void reportLowMemory() {
        EventLogger.logNow("udata", StatEvent.create().category("boot").action("exlowmem"));
    }

    public static void reportBootUsage(final long bootDuration, final boolean inBoot) {
        // Same division as the webview load time. The boolean is sent as "true" or "false" under
        // boot_first.
        final long duration = bootDuration / 1000000;
        EventLogger.log("udata", StatEvent.create()
                .category("boot")
                .action("usage")
                .put("boot_tm", String.valueOf(duration))
                .put("boot_first", String.valueOf(inBoot)));
    }

    public static void reportUsageTime(final boolean realUsage, final long usageDuration) {
        // The flag only picks the key: true stores the value under used_tm and false under svc_tm.
        // 3,000,000 is sent as "3".
        final long duration = usageDuration / 1000000;
        EventLogger.log("udata", StatEvent.create()
                .category("usage")
                .action("usage")
                .put(realUsage ? "used_tm" : "svc_tm", String.valueOf(duration)));
    }

    public static void reportPlayTime(final boolean inForeground, final long playDuration) {
        // Foreground playback goes under play_fg_tm and background under play_bg_tm. The scaled
        // value is truncated as above.
        final long duration = playDuration / 1000000;
        EventLogger.log("udata", StatEvent.create()
                .category("player")
                .action("play")
                .put(inForeground ? "play_fg_tm" : "play_bg_tm", String.valueOf(duration)));
    }

    public static void reportUsageTimeFor(final String page, final long usageDuration) {
        final long duration = usageDuration / 1000000;
        // The page string becomes the category. The scaled duration is added with putLong instead
        // of as a converted string.
        EventLogger.log("udata", StatEvent.create().category(page).action("usage").putLong("used_tm", duration));
    }

    public static void reportFunctionForeground(final String function) {
        // The flag is read on every call, so the label reflects the state at call time: "fg" when
        // the flag is set, "bg" when it is not.
        final boolean ofg = FlagStore.isFlagSet("7ae59e1e00449862dbc019767ba09c93");
        EventLogger.logWithFields("corepv",
                StatEvent.create()
                        .category("function")
                        .action(function)
                        .put("forbg", ofg ? "fg" : "bg"), "class");
    }

    public static void reportSettingClick(final String setting) {
        EventLogger.logWithFields("corepv", StatEvent.create()
                .category("setting")
                .action(setting), "class");
    }

    public static void reportDownloadEvent(final String event) {
        EventLogger.logWithFields("corepv", StatEvent.create()
                .category("download")
                .action(event), "class");
        // Also forwards to the separate analytics EventLogger as one dotted name. For example,
        // event "start" gives "corepv.download.start".
        com.bribeza.analytics.EventLogger.logEvent("corepv.download." + event);
    }

    public static void reportDownloadNew(DownloadTask task) {
        // buildDownloadEvent supplies the base fields. Category and action are set afterwards, so
        // even its bare fallback event gets them.
        EventLogger.log("udata", buildDownloadEvent(task)
                .category("download")
                .action("new"));
    }

    // speed: average speed
    public static void reportDownloadSuccess(DownloadTask task) {
        // getAverageSpeed is converted with String.valueOf before it is stored.
        EventLogger.log("udata", buildDownloadEvent(task)
                .category("download")
                .action("succ")
                .put("speed", String.valueOf(task.getAverageSpeed())));
    }

    // fcode: response code
    // change_url: whether the url changed
    // key_msg: response message
    // key_url: request url
    // ori_url: original url
    public static void reportDownloadFailure(DownloadTask task) {
        // Most values go through String.valueOf, so a null response message or request URL is sent
        // as the text "null". ori_url is an actual null when the task has no owner model.
        EventLogger.log("udata", buildDownloadEvent(task)
                .category("download")
                .action("fcode")
                .put("key_fcode", String.valueOf(task.getResponseCode()))
                .put("change_url", String.valueOf(task.isInterrupted()))
                .put("key_msg", String.valueOf(task.getResponseMessage()))
                .put("key_url", String.valueOf(task.getRequestUrl()))
                .put("ori_url", task.getOwnerModel() == null ? null :
                        String.valueOf(task.getOwnerModel().getDownloadUrl())));
    }

    /**
     * Builds the song and source fields shared by the new, success and failure download reports.
     * Callers add the category and action to whatever it returns.
     */
    private static StatEvent buildDownloadEvent(DownloadTask task) {
        String url;
        // return empty event if the owner model or its url is missing
        if (task.getOwnerModel() == null || StringUtils.isEmpty(task.isInterrupted() ?
                task.getOwnerModel().getSourceUrl() : task.getOwnerModel().getDownloadUrl())) {
            return StatEvent.create();
        }
        url = task.getRequestUrl();
        // domain
        if (!StringUtils.isEmpty(url)) {
            int ipos, spos;
            ipos = url.indexOf("://");
            // When "://" is absent, slicing starts at index 0, so a bare "host/path" string gives
            // "host".
            ipos = (ipos == -1) ? 0 : ipos + 3;
            spos = url.indexOf('/', ipos);
            if (spos == -1) {
                spos = url.length();
            }
            url = url.substring(ipos, spos);
            ipos = 0;
            // The second pass cuts at the first colon to drop a port. Without a colon the host is
            // kept whole.
            spos = url.indexOf(':', ipos);
            if (spos == -1) {
                spos = url.length();
            }
            url = url.substring(ipos, spos);
        }
        // At this point url holds the extracted host. If the request URL was empty, it holds that
        // unchanged value.
        return StatEvent.create()
                // song title
                .put("key_title", task.getOwnerModel().getTitle())
                // song album
                .put("key_album", task.getOwnerModel().getAlbumName())
                // song artist
                .put("key_artist", task.getOwnerModel().getArtist())
                // song id
                .put("songId", task.getOwnerModel().getMusicId())
                // album id
                .put("albumId", task.getOwnerModel().getAlbumId())
                // song language
                .put("language", task.getOwnerModel().getLanguage())
                // base url domain
                .put("domain", url)
                // source type
                .put("genuineType", url.indexOf("saavn") >= 0 ? "saavn" :
                        url.indexOf("gaana") >= 0 ? "gaana" :
                                url.indexOf("ucweb") >= 0 ? "self" :
                                        url.indexOf("music.uodoo.com") >= 0 ?
                                                "aliyun" : "pirate");
    }

    // change_url: whether the url changed
    public static void reportDownloadUrlChanged(boolean changed) {
        // Always uses action succ and carries only the change_url flag, with no song fields.
        EventLogger.logWithFields("corepv", StatEvent.create()
                .category("download")
                .action("succ")
                .put("change_url", String.valueOf(changed)), "class");
    }

    public static void reportDownloadMessage(final String code, final String message) {
        // The code string becomes the action and the message goes under key_msg.
        EventLogger.logWithFields("corepv", StatEvent.create()
                .category("download")
                .action(code)
                .put("key_msg", message), "class");
    }

    public static void reportGuideClick(final String showedGuide) {
        EventLogger.log("corepv", StatEvent.create()
                .category("guide")
                .action(showedGuide));
    }

    public static void reportFunctionClick(final String event) {
        EventLogger.log("corepv", StatEvent.create()
                .category("function")
                .action(event));
    }

    public static void reportLyricReport(MusicItem song, String event) {
        // The event is started before the path is parsed. music_id comes from getOnlineMusicId.
        StatEvent event2 = StatEvent.create().category("function").action("lyric_report").put("music_id", song.getOnlineMusicId())
                .put("song_name", song.getTitle());
        // This placeholder text is sent as file_name when the song has no path.
        String fileName = "path is null";
        String path = song.getFilepath();
        if (path != null) {
            // Scans back for the last slash. For "dir/sub/a.mp3", i stops at 7 and becomes 8,
            // giving "a.mp3". With no slash, i reaches -1 and becomes 0, so the whole path is
            // kept. A path ending in a slash gives "".
            int i = path.length() - 1;
            while (i >= 0) {
                if (path.charAt(i) == '/') {
                    break;
                }
                i--;
            }
            i++;
            fileName = path.substring(i, path.length());
        }
        // The event parameter is stored under report_type, while the category and action stay
        // fixed.
        EventLogger.log("corepv", event2.put("file_name", fileName).put("album_title", song.getAlbumName())
                .put("artist_name", song.getArtist()).put("report_type", event));
    }

    public static void reportMineClick(String event) {
        EventLogger.log("corepv", StatEvent.create().category("mine").action(event));
    }

    public static void reportLocalTab(String tabId) {
        EventLogger.log("udata", StatEvent.create().category("mine") // category
                .action("mine_tab_id")
                .put("key_mine_tab_id", tabId));
    }

    public static void reportPlayerEvent(String event) {
        EventLogger.log("corepv", StatEvent.create().category("player").action(event));
        // Like download events, player events also go to the analytics EventLogger as
        // "corepv.player." followed by the event.
        com.bribeza.analytics.EventLogger.logEvent("corepv.player." + event);
    }

    public static void reportHqFail(final String cause, final String code, final String uri) {
        // The three strings are stored unchanged under hq_reason, hq_cause and hq_uri.
        EventLogger.logWithFields("udata", StatEvent.create()
                .category("player").action("hq_fail")
                .put("hq_reason", cause)
                .put("hq_cause", code)
                .put("hq_uri", uri), "class");
    }

    public static void reportPlayError(String error, String md5Content, String fileType,
                                       String md5File) {
        // This event is always sent. A null or empty fileType is stored as "".
        EventLogger.log("corepv", StatEvent.create()
                .category("player")
                .action("play_error")
                .put("key_error_code", error)
                .put("key_file_type", StringUtils.isEmpty(fileType) ? "" : fileType));
        // The second event is sent only when at least one hash is non-empty. Its error code joins
        // error, ":" and md5Content, so "E1" and "abc" give "E1:abc". key_md5 holds md5File or "".
        if (StringUtils.isNotEmpty(md5Content) || StringUtils.isNotEmpty(md5File)) {
            EventLogger.log("udata", StatEvent.create()
                    .category("player")
                    .action("play_error")
                    .put("key_error_code", StringUtils.concat(new String[]{error, ":", md5Content}))
                    .put("key_file_type", StringUtils.isEmpty(fileType) ? "" : fileType)
                    .put("key_md5", StringUtils.isEmpty(md5File) ? "" : md5File));
        }
    }

    public static void reportLaunchSource(String intent) {
        // Stays null unless one of the version-specific lookups below finds a package name.
        String lastPackageName = null;
        ActivityManager am = (ActivityManager) AppContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT < 21) {
            // Below API 21, asks for the two most recent tasks with flags 0 and takes the package
            // of the second entry. With fewer than two tasks, nothing is found.
            List<ActivityManager.RecentTaskInfo> l = am.getRecentTasks(2, 0);
            lastPackageName = l.size() >= 2 ? l.get(1).baseIntent.getComponent().getPackageName() : null;
        } else {
            // Only exactly API 21 walks the running processes. Above API 21 no lookup happens, so
            // only the first event below is sent.
            if (Build.VERSION.SDK_INT == 21) {
                List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
                Iterator<ActivityManager.RunningAppProcessInfo> iterator = pids.iterator();
                while (iterator.hasNext()) {
                    ActivityManager.RunningAppProcessInfo info = iterator.next();
                    // Each process name visited is written to logcat at error level with the tag
                    // StatsHelper.
                    Log.e("StatsHelper", info.processName);
                    // Skips the app's own main and playback process names and "system:ui",
                    // ignoring case. The first other process name becomes the reported package.
                    if (!info.processName.equalsIgnoreCase("com.bribeza.music")
                            && !info.processName.equalsIgnoreCase("system:ui")
                            && !info.processName.equalsIgnoreCase("com.bribeza.music:playbackService")) {
                        lastPackageName = info.processName;
                        break;
                    }
                }
            }
        }
        // The intent string, as the action, is sent whether or not a package was found.
        EventLogger.log("corepv", StatEvent.create()
                .category("third")
                .action(intent));
        // The pname event is added only when a lookup succeeded.
        if (lastPackageName != null) {
            EventLogger.log("corepv", StatEvent.create().category("third").action("intent").put("pname", lastPackageName));
        }
    }

    public static void reportFinishedTasks(final int finishedTasks) {
        EventLogger.log("udata", StatEvent.create()
                .category("download")
                .action("finished_task")
                .put("key_finished_task", String.valueOf(finishedTasks)));
    }

    public static void reportMaxTasks(int downloadMaxId) {
        EventLogger.log("udata", StatEvent.create()
                .category("download")
                .action("max_task")
                .put("key_max_task", String.valueOf(downloadMaxId)));
    }

    public static void reportWifiOnly(final boolean wifiOnly) {
        EventLogger.log("udata", StatEvent.create()
                .category("setting")
                .action("status_wifionly")
                .put("key_status_wifionly", Boolean.toString(wifiOnly)));
    }

    public static void reportDefaultPlayer(final String playerPackageName) {
        EventLogger.log("udata", StatEvent.create()
                .category("setting")
                .action("default_player")
                .put("key_default_player_package", playerPackageName));
    }

    public static void reportLyrics(final String event) {
        EventLogger.logWithFields("udata", StatEvent.create()
                .category("lyrics")
                .action(event), "class");
    }

    public static void reportUpgrade(final String event) {
        EventLogger.logWithFields("udata", StatEvent.create()
                .category("upgrade")
                .action(event), "class");
    }

    public static void reportUpgradeVersion(final int oldVersion, final String oleVersionName,
                                            final String oldBuildDate) {
        // The old version code, name and build date go under ovc, ovn and obs. The code is
        // converted to text and the other two are stored as given.
        EventLogger.logWithFields("udata", StatEvent.create()
                .category("upgrade")
                .action("from")
                .put("ovc", String.valueOf(oldVersion))
                .put("ovn", oleVersionName)
                .put("obs", oldBuildDate), "class");
    }

    public static void reportHomeEvent(final String event,
                                       final String label,
                                       final String id,
                                       final int clickCount) {
        // A null or empty label or id is stored as "". clickCount is sent as text under traffic.
        EventLogger.log("corepv", StatEvent.create()
                .category("home")
                .action(event)
                .put("type", StringUtils.isEmpty(label) ? "" : label)
                .put("title", StringUtils.isEmpty(id) ? "" : id)
                .put("traffic", String.valueOf(clickCount)));
    }

    public static void reportImportCount(final long importCount) {
        EventLogger.log("udata", StatEvent.create()
                .category("mine")
                .action("import")
                .put("k_import", String.valueOf(importCount)));
    }

    public static void reportFoldersCount(final int foldersCount) {
        EventLogger.log("udata", StatEvent.create()
                .category("mine")
                .action("folders")
                .put("k_folders_num", String.valueOf(foldersCount)));
    }

    public static void reportFolderItem() {

    }

    public static void markStep() {

    }

    public static void reportLocalSort(final int sortBy) {
        EventLogger.log("udata", StatEvent.create()
                .category("mine")
                .action("sort_by")
                .put("k_sort_by", String.valueOf(sortBy)));
    }

    public static void reportFavorite(final String song,
                                         final String artist,
                                         final String album) {
        EventLogger.log("udata", StatEvent.create()
                .category("mine")
                .action("add_fav")
                .put("title", song)
                .put("artist", artist)
                .put("album", album));
    }

    public static void reportImageBounds(final String song, final int begin, final int end) {
        EventLogger.log("udata", StatEvent.create()
                .category("mine")
                .action("fix_cover")
                .put("type", song)
                .put("byte", begin + "-" + end));
    }

    public static void reportMineEvent(String event) {
        EventLogger.log("corepv", StatEvent.create().category("mine").action(event));
    }

    public static void reportThemeEvent(String event) {
        EventLogger.log("corepv", StatEvent.create().category("theme").action(event));
    }

    public static void reportThemeName(String event, String themeName, String reason) {
        StatEvent event2 = StatEvent.create().category("theme").action(event).put("name", themeName);
        // The reason parameter is added only when it is non-empty; otherwise the event carries
        // only the name.
        if (StringUtils.isNotEmpty(reason)) {
            event2.put("reason", reason);
        }
        EventLogger.log("corepv", event2);
    }

    public static void reportSearchKeyword(String keyword) {
        EventLogger.log("udata", StatEvent.create().category("function").action("search").put("skeyword", keyword));
    }

    public static void reportSearchResult(String result) {
        // Keyword and result events share the action "search". The result goes through
        // logWithFields with "class"; the keyword goes through plain log.
        EventLogger.logWithFields("udata", StatEvent.create().category("function").action("search").put("sresult", result), "class");
    }

    public static void reportLyricsSearch(final String key,
                                          final String id,
                                          final String result) {
        EventLogger.logWithFields("udata", StatEvent.create()
                .category("function")
                .action("lyrics")
                .put("title", key)
                .put("lyric_id", id)
                .put("lyric_res", result), "class");
    }

    public static void reportLyricState(final String path, final int result) {
        EventLogger.log("udata", StatEvent.create()
                .category("function")
                .action("cur_lyrics")
                .put("music_p", Boolean.toString(isYodoPath(path)))
                .put("lyric_res", Integer.toString(result)));
    }

    /**
     * Returns true only when the path is non-empty and element 1 of FileUtils.splitPathParts(path)
     * is non-empty and equals StoragePaths.downloadsDir. Null or empty paths return false without
     * splitting.
     */
    public static boolean isYodoPath(final String path) {
        if (!StringUtils.isEmpty(path)) {
            String[] pathParts = FileUtils.splitPathParts(path);
            String parent = pathParts[1];
            if (!StringUtils.isEmpty(parent)
                    && parent.equals(StoragePaths.downloadsDir)) {
                return true;
            }
        }
        return false;
    }

    public static void reportListCategory(ListCategory eventType) {
        EventLogger.log("corepv", StatEvent.create()
                .category("home")
                .action("detail")
                .put("type", eventType.getLabel()));
    }

    public static void reportIdFail(String bootType) {
        EventLogger.logWithFields("corepv", StatEvent.create()
                .category("boot")
                .action("idfail")
                .put("idtype", bootType), "class");
    }

    public static void reportCustomEvent(String category, String event) {
        EventLogger.log("corepv", StatEvent.create().category(category).action(event).put(null, null));
    }

    public static void reportFolderScanned() {

    }

    public static void reportScanEvent(String event) {
        EventLogger.log("udata", StatEvent.create()
                .category("Scan").action(event));
    }

    public static void reportScanResult(int result) {
        EventLogger.log("udata", StatEvent.create()
                .category("Scan")
                .action("scan_result")
                .put("k_result", String.valueOf(result)));
    }

    public static void reportPlaylistCount(int pls) {
        EventLogger.log("udata", StatEvent.create()
                .category("mine")
                .action("pl_count")
                .put("pl_count", String.valueOf(pls)));
    }

    public static void reportOfflineClick() {
        EventLogger.log("corepv", StatEvent.create()
                .category("mine")
                .action("offline_click")
                .put("key_offline", String.valueOf(false)));
    }

    public static void reportOfflineStatus() {
        EventLogger.log("corepv", StatEvent.create()
                .category("mine")
                .action("offline_status")
                .put("key_offline", String.valueOf(false)));
    }

    public static void reportHeadsetPlug(final boolean plugin) {
        // Records the plug state under hs_sta, while reportHeadsetTime records it under hs_act.
        EventLogger.logNow("corepv", StatEvent.create()
                .category("usage")
                .action("headset")
                .put("hs_sta", plugin ? "plugin" : "plugout"));
    }

    public static void reportViewShow(final String view) {
        EventLogger.log("corepv", StatEvent.create()
                .category("usage")
                .action("view_show")
                .put("key_vshow", view));
    }

    public static void reportHeadsetTime(final boolean plugin, final long duration) {
        EventLogger.logNow("corepv", StatEvent.create()
                .category("usage")
                .action("headset")
                .put("hs_act", plugin ? "plugin" : "plugout"));
        // The duration event is sent only on plug-out with a non-zero duration. Division by 1000
        // truncates, so 125,400 gives "125".
        if (!plugin && duration != 0) {
            EventLogger.logNow("corepv", StatEvent.create()
                    .category("usage")
                    .action("headset")
                    .put("hs_time", String.valueOf(duration / 1000)));
        }
    }

    public static void reportPlayInfoAsync(final String path) {
        // A null or empty path schedules nothing. Otherwise the database lookup runs through
        // TaskScheduler.execute instead of on the caller.
        if (StringUtils.isNotEmpty(path))
            TaskScheduler.execute(new Runnable() {
                @Override
                public void run() {
                    MusicItem song = MusicDao.findSongByPath(path);
                    // When no stored song matches the path, nothing is logged.
                    if(song != null) {
                        File file = new File(path);
                        AlbumItem album = song.getAlbumItem();
                        EventLogger.log("udata", StatEvent.create()
                                .category("player")
                                .action("playinfo")
                                .put("musicId", song.getOnlineMusicId())
                                .put("fname", file.getName())
                                .put("title", song.getTitle())
                                .put("album", album.albumName)
                                .put("artist", song.getArtist())
                                .put("hashqc", StringUtils.isNotEmpty(album.coverHqPath) ? "y" : "n")
                                .put("haslrc", StringUtils.isNotEmpty(song.getLyricFilePath()) ? "y" : "n")
                                .put("isyodo", file.getParentFile() != null && file.getParentFile().getName().equals(StoragePaths.downloadsDir) ? "y" : "n"));
                    }
                }
            });
    }

    public static void reportSdcardCount(int sdcardCount) {
        EventLogger.log("corepv", StatEvent.create()
                .category("function")
                .action("sdcard")
                .put("count", String.valueOf(sdcardCount)));
    }

    public static void reportCurrentTheme(final String theme) {
        EventLogger.log("corepv", StatEvent.create()
                .category("theme")
                .action("cur_theme")
                .put("name", String.valueOf(theme)));
    }

    public static void reportThemeSelect(final String theme) {
        EventLogger.log("corepv", StatEvent.create()
                .category("theme")
                .action("select")
                .put("name", String.valueOf(theme)));
    }

    public static void reportShare(String event) {
        EventLogger.log("corepv", StatEvent.create()
                .category("share").action(event));
    }

    public static void reportSeDialogShown() {
        // Passing null for key and value makes reportSeWithParams send a bare event with only
        // category and action.
        reportSeWithParams("se_dialog", null , null);
    }

    public static void reportSeCompleteDialog() {
        reportSeWithParams("se_complete_dialog", null , null);
    }

    public static void reportSeDialogOk(String scene) {
        reportSeWithParams("se_dialog_ok", "se_choose" , scene);
    }

    public static void reportSeDialogCancel(boolean choose) {
        // The choice is sent under se_never_ask as "yes" when true and "no" when false.
        reportSeWithParams("se_dialog_cancel", "se_never_ask" , choose ? "yes" : "no");
    }

    public static void reportSeEvent(String type) {
        reportSeWithParams(type, null , null);
    }

    public static void reportSeWithParams(String eventName, String key , String value) {
        StatEvent builder = StatEvent.create();
        builder.category("function");
        builder.action(eventName);
        // The pair is added only when both key and value are non-null. If either is null, the
        // event has no extra parameter.
        if (key != null && value != null) {
            builder.put(key , value);
        }
        EventLogger.log("corepv", builder);
    }

    public static void reportLaunchState() {
        boolean isOn = EarphoneModel.getInstance().isFeatureEnabled();
        // A null display name is replaced with the text "null" so that se_type always has a value.
        String type = EarphoneModel.getInstance().getType().getDisplayName();
        if (type == null) {
            type = "null";
        }

        // Nothing is sent when the feature is disabled, although the type is still looked up
        // first.
        if (isOn) {
            reportSeWithParams("se_on_after_launch", "se_type" , type);
        }
    }

    public static void reportSwipeBack() {
        final String event = "swipeback";
        EventLogger.log("udata", StatEvent.create()
                .category("function")
                .action(event));
    }

    public static void reportStorageChange(boolean yodoFolder) {
        EventLogger.log("udata", StatEvent.create()
                .category("setting")
                .action("change_storage")
                .put("is_ext", String.valueOf(yodoFolder)));
    }
}
