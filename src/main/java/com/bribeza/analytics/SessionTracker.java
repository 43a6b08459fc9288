/*
 * Measures time spent on two sides of the app, and how long music plays on each side. It keeps
 * running totals and open-segment start stamps in FlagStore so they outlive the process. The
 * Lifecycle callbacks drive one side: they stamp a start on onStart and onResume, add the elapsed
 * span on onPause, and hold KEY_RESUMED set while resumed. The static onLaunch and onRestore drive
 * the other side with KEY_LAUNCHED. A marker still set when a later process starts means its
 * clearing call never ran. The constructor and onLaunch turn that into a crash flag, which onStart
 * or onStop reports once, and they report and zero the earlier totals.
 */
package com.bribeza.analytics;


import com.wa.base.wa.WaStats;
import com.bribeza.base.FlagStore;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.InstallTracker;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.TaskScheduler;
import com.bribeza.framework.Lifecycle;
import com.bribeza.music.service.playback.PlaybackService;

import java.util.HashMap;

public final class SessionTracker implements Lifecycle {
    /**
     * Zero means no boot timer is running; startTimer only arms it from zero, so a second call
     * keeps the first start.
     */
    private static long startNanos = 0L;
    /**
     * Process-local: false until the first onResume after class load or reset, and it decides
     * between the resumeinup event and reportSystemInfoIfDue.
     */
    private static boolean resumed = false;
    /**
     * Set when onStart reports KEY_LAUNCHED_FROM_CRASH, so onStop then skips
     * reportBootCrash(false) in the same process.
     */
    private static boolean launched = false;
    /**
     * Set by onLaunch and never cleared here; onDestroy writes a finish stamp, and the constructor
     * flushes background time, only once it is true.
     */
    private static boolean started = false;
    /**
     * Whether a music segment is open; onResume and onPause use it to move the open segment from
     * one start key to the other.
     */
    private static boolean musicPlaying = false;
    private static HashMap cache = new HashMap();

    public SessionTracker() {
        // KEY_RESUMED still set from an earlier process means onPause never cleared it, so this is
        // recorded as KEY_LAUNCHED_FROM_CRASH and the segment open under KEY_UI_SESSION_START is
        // dropped, since its end is unknown.
        boolean crashFlag = FlagStore.isFlagSet(KEY_RESUMED);
        FlagStore.setFlag(KEY_LAUNCHED_FROM_CRASH, crashFlag);
        if (crashFlag) {
            clearSegment(true);
        }

        // Totals gathered by onPause and trackSegment(true, ...) in earlier runs are reported once
        // and then zeroed, so each span is counted a single time.
        long bgTime = FlagStore.readLong(KEY_UI_USAGE_TIME);
        if (bgTime > 0L) {
            StatsReporter.reportUsageTime(true, bgTime);
        }

        FlagStore.setLong(KEY_UI_USAGE_TIME, 0L);

        long bgPlayTime = FlagStore.readLong(KEY_BG_PLAY_TIME);
        if (bgPlayTime > 0L) {
            StatsReporter.reportPlayTime(true, bgPlayTime);
        }

        FlagStore.setLong(KEY_BG_PLAY_TIME, 0L);
        // Only true if onLaunch already ran in this process; then the time since the last
        // onDestroy stamp is added to KEY_BG_OPEN_TIME2.
        if (started) {
            flushBackgroundTime();
        }

    }

    public static void startTimer() {
        if (startNanos == 0L) {
            startNanos = System.nanoTime();
        }

    }

    /**
     * Reports the nanoseconds since startTimer, together with whether this is a new install, and
     * disarms the timer. With no start it does nothing. For example, start 2,000,000 and now
     * 5,000,000 report 3,000,000.
     */
    public static void stopTimer() {
        if (startNanos > 0L) {
            long elapsed = System.nanoTime() - startNanos;
            startNanos = 0L;
            StatsReporter.reportBootUsage(elapsed, InstallTracker.isNewInstall(AppContext.context));
        }

    }

    public static void idleHook() {
    }

    /**
     * Clears only process-local state, leaving persisted keys and flags untouched, so the next
     * onResume sends resumeinup again.
     */
    public static void reset() {
        startNanos = 0L;
        resumed = false;
        cache.clear();
    }

    public static void clearFlags() {
        FlagStore.setFlag(KEY_RESUMED, false);
        FlagStore.setFlag(KEY_LAUNCHED, false);
        FlagStore.setFlag(KEY_LAUNCHED_FROM_CRASH, false);
        FlagStore.setFlag(KEY_RESUMED_FROM_CRASH, false);
    }

    @Override
    public final void onStart() {
        // Reports the marker the constructor set, then clears it so later starts in this process
        // do not repeat it.
        if (FlagStore.isFlagSet(KEY_LAUNCHED_FROM_CRASH)) {
            launched = true;
            StatsReporter.reportBootCrash(true);
            FlagStore.setFlag(KEY_LAUNCHED_FROM_CRASH, false);
        }

        FlagStore.setLong(KEY_APP_START_TIME, System.nanoTime());
    }

    @Override
    public final void onResume() {
        // Runs on TaskScheduler rather than inline; onStop posts the matching app_background
        // status after a delay.
        TaskScheduler.execute(new Runnable() {

            public final void run() {
                PlaybackService.postStatus("app");
            }

        });
        // resumeinup is sent only for the first resume since load or reset; later resumes call
        // reportSystemInfoIfDue instead, and resume is sent every time.
        if (!resumed) {
            StatsReporter.reportCustomEvent("boot", "resumeinup");
        }

        StatsReporter.reportCustomEvent("boot", "resume");
        if (resumed) {
            StatsReporter.reportSystemInfoIfDue();
        }

        resumed = true;
        // Closes the music segment under KEY_BG_SESSION_START, adding its length to
        // KEY_UI_PLAY_TIME, then opens one under KEY_UI_SESSION_START; onPause does the reverse.
        if (musicPlaying) {
            trackSegment(false, true);
            trackSegment(true, false);
        }

        // Overwrites the onStart stamp and marks the app resumed. If the process dies before
        // onPause, the next constructor finds KEY_RESUMED still set.
        FlagStore.setLong(KEY_APP_START_TIME, System.nanoTime());
        FlagStore.setFlag(KEY_RESUMED, true);
    }

    @Override
    public final void onPause() {
        long now = System.nanoTime();
        // Adds this span to the stored total. For example, start 10,000, now 70,000 and stored
        // 5,000 give 65,000. A zero start adds nothing.
        long bgTime = FlagStore.readLong(KEY_APP_START_TIME);
        if (bgTime > 0L) {
            FlagStore.setLong(KEY_UI_USAGE_TIME, now - bgTime + FlagStore.readLong(KEY_UI_USAGE_TIME));
        }

        if (musicPlaying) {
            trackSegment(true, true);
            trackSegment(false, false);
        }

        // Clearing the marker here is what tells the next constructor that this process reached
        // onPause.
        FlagStore.setFlag(KEY_RESUMED, false);
    }

    @Override
    public final void onStop() {
        // Reported here only if onStart did not already report the other flag in this process; the
        // flag is cleared either way.
        if (FlagStore.isFlagSet(KEY_RESUMED_FROM_CRASH)) {
            if (!launched) {
                StatsReporter.reportBootCrash(false);
            }

            FlagStore.setFlag(KEY_RESUMED_FROM_CRASH, false);
        }

        StatsReporter.reportSessionEnd();
        TaskScheduler.executeDelayed(1, new Runnable() {

            public final void run() {
                PlaybackService.postStatus("app_background");
            }

        }, 3000L);
    }

    @Override
    public final void onDestroy() {
        // Stamps the finish only after onLaunch; a zero stamp makes flushBackgroundTime add
        // nothing later.
        FlagStore.setLong(KEY_APP_FINISH_TIME, started ? System.nanoTime() : 0L);
        WaStats.flush(3);
    }

    public static void onLaunch() {
        started = true;
        // Without AppContext.context nothing is read or written, and only started changes.
        if (AppContext.context != null) {
            // KEY_LAUNCHED still set means onRestore never cleared it in an earlier process. That
            // becomes KEY_RESUMED_FROM_CRASH for onStop to report, and the open
            // KEY_BG_SESSION_START segment is dropped.
            boolean crashFlag = FlagStore.isFlagSet(KEY_LAUNCHED);
            FlagStore.setFlag(KEY_RESUMED_FROM_CRASH, crashFlag);
            if (crashFlag) {
                clearSegment(false);
            }

            // Earlier totals are reported once and zeroed before this run marks KEY_LAUNCHED.
            long bgPlayTime = FlagStore.readLong(KEY_UI_PLAY_TIME);
            if (bgPlayTime > 0L) {
                StatsReporter.reportPlayTime(false, bgPlayTime);
            }

            FlagStore.setLong(KEY_UI_PLAY_TIME, 0L);
            long bgTime = FlagStore.readLong(KEY_BG_OPEN_TIME2);
            if (bgTime > 0L) {
                StatsReporter.reportUsageTime(false, bgTime);
            }

            FlagStore.setLong(KEY_BG_OPEN_TIME2, 0L);
            FlagStore.setFlag(KEY_LAUNCHED, true);
        }

    }

    /**
     * Adds the time since the finish stamp and clears KEY_LAUNCHED so the next onLaunch sees a
     * completed run. It then closes any open music segment.
     */
    public static void onRestore() {
        if (AppContext.context != null) {
            flushBackgroundTime();
            FlagStore.setFlag(KEY_LAUNCHED, false);
            onMusicStop();
        }

    }

    /**
     * Opens a segment on the side KEY_RESUMED picks: true uses KEY_UI_SESSION_START, false uses
     * KEY_BG_SESSION_START.
     */
    public static void onMusicStart() {
        musicPlaying = true;
        boolean resumedFlag = FlagStore.isFlagSet(KEY_RESUMED);
        trackSegment(resumedFlag, false);
        StatsReporter.reportSystemInfoIfDue();
        StatsReporter.reportCustomEvent("boot", "playmusic");
    }

    /**
     * Closes the segment on the side KEY_RESUMED picks now; if the flag changed since the start,
     * onResume or onPause has already moved the segment to that side.
     */
    public static void onMusicStop() {
        musicPlaying = false;
        boolean resumedFlag = FlagStore.isFlagSet(KEY_RESUMED);
        trackSegment(resumedFlag, true);
    }

    /**
     * A zero finish stamp adds nothing. For example, finish 1,000, now 9,000 and stored 500 give
     * 8,500.
     */
    private static void flushBackgroundTime() {
        long now = System.nanoTime();
        long fgTime = FlagStore.readLong(KEY_APP_FINISH_TIME);
        if (fgTime > 0L) {
            FlagStore.setLong(KEY_BG_OPEN_TIME2, now - fgTime + FlagStore.readLong(KEY_BG_OPEN_TIME2));
        }

    }

    /**
     * Reads the old start, then writes now to open a segment or zero to close it. If one was open,
     * its length is added to that side's total: start 3,000 and now 8,000 add 5,000. Opening while
     * a segment is already open closes and restarts it, so no time is lost.
     */
    private static void trackSegment(boolean wallClock, boolean reset) {
        String startKey = (wallClock ? KEY_UI_SESSION_START : KEY_BG_SESSION_START);
        long sessionStart = FlagStore.readLong(startKey);
        long now = System.nanoTime();
        FlagStore.setLong(startKey, reset ? 0L : now);
        if (sessionStart > 0L) {
            long dt = now - sessionStart;
            String accumulatorKey = (wallClock ? KEY_BG_PLAY_TIME : KEY_UI_PLAY_TIME);
            FlagStore.setLong(accumulatorKey, dt + FlagStore.readLong(accumulatorKey));
        }

    }

    /**
     * Drops an open segment without counting its time.
     */
    private static void clearSegment(boolean wallClock) {
        String startKey = (wallClock ? KEY_UI_SESSION_START : KEY_BG_SESSION_START);
        FlagStore.setLong(startKey, 0L);
    }

    /**
     * Persisted FlagStore keys; the strings are opaque identifiers, and changing one loses
     * whatever was stored under it.
     */
    private static final String KEY_LAUNCHED = "26880577d3104be991232dc69ce27605";
    private static final String KEY_RESUMED = "7ae59e1e00449862dbc019767ba09c93";
    private static final String KEY_LAUNCHED_FROM_CRASH = "e8f7ff84e50b2cac36ef9ae9ea0c35cc";
    private static final String KEY_RESUMED_FROM_CRASH = "7c7dab87e7c914f2e9b49c159c5e7937";

    private static final String KEY_APP_START_TIME = "c94d40a0b6a38cc54c3e545ed2ad92e3";
    private static final String KEY_APP_FINISH_TIME = "0bdaf1cf0844f48de1d828bf5bdf1d9d";

    /**
     * Start stamps of open music segments; zero means no segment is open.
     */
    private static final String KEY_UI_SESSION_START = "bbcef55a26aa84538b337f4fd628cbb9";
    private static final String KEY_BG_SESSION_START = "f9c6f5c5609702b96e64ef30fd3abcd2";

    /**
     * Running nanosecond totals, reported and zeroed by the constructor or onLaunch.
     */
    private static final String KEY_UI_USAGE_TIME = "239ff0ed5053da1278403b3bb354f7cd";

    private static final String KEY_BG_OPEN_TIME2 = "9c587a22ccc4447f815ba9f24cc59655";

    private static final String KEY_BG_PLAY_TIME = "7b4f3d0ff04223b9f75b8a32bc29cb65";
    private static final String KEY_UI_PLAY_TIME = "c4fdd7d401e85be7459a193cf83b4ac9";

}
