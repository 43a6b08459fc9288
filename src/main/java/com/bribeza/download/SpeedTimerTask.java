/*
 * Runs on a Timer and does two things per run, while the queue's activeTasks list exists. When the
 * list is non-empty it saves the queue, at most once per 5 seconds. It then samples speed for each
 * task in state 0 or 101 and reports progress through the queue's dispatcher.
 */
package com.bribeza.download;

import com.bribeza.base.util.ExceptionUtils;

import java.util.TimerTask;

final class SpeedTimerTask extends TimerTask {

	final DownloadQueue manager;

	public long lastCheckTime = 0L;

	SpeedTimerTask(DownloadQueue manager) {
		super();
		this.manager = manager;
	}

	@Override
	public final void run() {
		try {
			if (null != manager.activeTasks) {
				//每5秒存一次
				if (0L == lastCheckTime || System.currentTimeMillis() - lastCheckTime > 5000) {
					lastCheckTime = System.currentTimeMillis();
					if(manager.activeTasks.size() > 0){
						manager.saveQueue();
					}
				}
				for (int i = 0; i < manager.activeTasks.size(); i++) {
					DownloadTask activeTask = (DownloadTask) manager.activeTasks.get(i);
					// only tasks in state 0 or 101 are sampled
					if (activeTask != null && (activeTask.getState() == 0 || activeTask.getState() == 101)) {
						activeTask.updateSpeedSample();
						activeTask.updateSmoothedSpeed();
						// Speed sampling comes first, because updateSmoothedSpeed reads the
						// maxSpeed that updateSpeedSample just computed.
						manager.dispatcher.onTaskProgress(activeTask);
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtils.logError(e);
		}
	}
}
