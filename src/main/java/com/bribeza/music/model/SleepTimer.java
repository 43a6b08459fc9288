/*
 * Counts down an optional sleep deadline by polling. A DelayedRunner fires every delayMs and
 * passes each SleepListener the remaining milliseconds, or -1 when no deadline is set. Polling
 * continues only while a deadline exists. An expired deadline is cleared through cancelSleep,
 * which also cancels the matching alarm broadcast.
 */
package com.bribeza.music.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.uc.crashsdk.AppContextHolder;
import com.bribeza.base.util.DelayedListener;
import com.bribeza.base.util.DelayedRunner;
import com.bribeza.base.util.TaskScheduler;

import java.util.ArrayList;
import java.util.Iterator;

public final class SleepTimer {
	public long deadline = -1L;
	public ArrayList listeners = new ArrayList();
	int delayMs = 500;
	private DelayedRunner timer = new DelayedRunner();

	public SleepTimer() {
		timer.setListener(new DelayedListener() {
			@Override
			public final void onTimeout(DelayedRunner runner) {
				// With no listeners the tick returns before rescheduling, so polling stops until
				// restart is called.
				int i = listeners.size();
				if (i == 0) {
					return;
				}
				long l = -1L;
				if (deadline != -1L) {
					// Example: a deadline 1,200 ms away reports 1200, then about 700 and 200; the
					// next tick goes negative, reports -1, cancels and schedules nothing more.
					l = deadline - System.currentTimeMillis();
					if (l < 0) {
						l = -1L;
						cancelSleep();
					}
				}
				Iterator iterator = listeners.iterator();
				while (iterator.hasNext()) {
					((SleepListener) iterator.next()).onRemainingTime(l);
				}
				if (deadline != -1L) {
					runner.schedule(delayMs);
				}
			}
		});
		// The deadline is settled on a scheduled task, and only then does restart begin polling.
		TaskScheduler.schedule(0, new Runnable() {
			@Override
			public final void run() {
				long initialDeadline = -1L;
				Long deadline;
				if (initialDeadline > 0L) {
					if (initialDeadline > System.currentTimeMillis()) {
						deadline = initialDeadline;
					} else {
						deadline = -1L;
						cancelSleep();
					}
				} else {
					deadline = -1L;
				}
				SleepTimer.this.deadline = deadline;
				TaskScheduler.schedule(2, new Runnable() {
					@Override
					public final void run() {
						restart();
					}
				});
			}
		});
	}

	public final void cancelSleep() {
		deadline = -1L;
		AlarmManager alarmManager = (AlarmManager) AppContextHolder.appContext.getSystemService("alarm");
		Intent callbackIntent = new Intent("com.bribeza.music.PlaybackService.external.autosleep");
		// AlarmManager.cancel matches by intent, so this action must equal the one the alarm was
		// set with.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(AppContextHolder.appContext, 0, callbackIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		alarmManager.cancel(pendingIntent);
	}

	public final void restart() {
		timer.cancel();
		timer.schedule(delayMs);
	}
}
