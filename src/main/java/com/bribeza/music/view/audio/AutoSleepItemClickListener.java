/*
 * Handles a pick in the auto-sleep popup. Item ids 1 to 6 map to 10 to 60 minutes in steps of
 * 600000 ms, and any other id, including the cancel entry's 7, means cancel. The choice is
 * reported to StatsReporter, and any running sleep is cancelled. For a real delay, an absolute
 * deadline is stored on the app's SleepTimer, a broadcast alarm is scheduled for that moment, and
 * the timer is restarted so its listeners can show the countdown.
 */
package com.bribeza.music.view.audio;

import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.widget.OnItemClickListener;
import com.bribeza.music.MusicApplication;
import com.bribeza.music.model.SleepTimer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

final class AutoSleepItemClickListener implements OnItemClickListener {
    final SettingFragment fragment;

    AutoSleepItemClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(int itemId) {
        // Set on every branch below; -1 is the sentinel for cancel, and no timer is scheduled for
        // it.
        long delayInMills;
        switch (itemId) {
            case 1:
                StatsReporter.reportAutoSleep("10");
                delayInMills = 600000;
                break;
            case 2:
                StatsReporter.reportAutoSleep("20");
                delayInMills = 1200000;
                break;
            case 3:
                StatsReporter.reportAutoSleep("30");
                delayInMills = 1800000;
                break;
            case 4:
                StatsReporter.reportAutoSleep("40");
                delayInMills = 2400000;
                break;
            case 5:
                StatsReporter.reportAutoSleep("50");
                delayInMills = 3000000;
                break;
            case 6:
                StatsReporter.reportAutoSleep("60");
                delayInMills = 3600000;
                break;
            default:
                StatsReporter.reportAutoSleep("cancel");
                delayInMills = -1;
                break;
        }
        // The SleepTimer is the one held by the application, so the fragment's
        // SleepRemainingListener observes the same object.
        SleepTimer timer = ((MusicApplication) this.fragment.getActivity().getApplication()).getModel();
        // Cancelling comes first on every path, so a new choice replaces a running sleep and the
        // cancel entry stops at this point.
        timer.cancelSleep();
        if (delayInMills != -1) {
            // Absolute wall-clock milliseconds; for example, picking item 3 at time T gives a
            // deadline of T + 1800000.
            timer.deadline = delayInMills + System.currentTimeMillis();
            // the playback service pauses when this broadcast fires
            AlarmManager alarmManager = (AlarmManager) com.uc.crashsdk.AppContextHolder.appContext.getSystemService("alarm");
            Intent delayedPauseIntent = new Intent("com.bribeza.music.PlaybackService.external.autosleep");
            // The same action and request code 0 are used for every schedule.
            PendingIntent operation = PendingIntent.getBroadcast(com.uc.crashsdk.AppContextHolder.appContext, 0, delayedPauseIntent, 134217728 | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.set(0, timer.deadline, operation);
            // Called only after the deadline is set, so the timer restarts against the new value.
            timer.restart();
        }
    }
}
