/*
 * Decorates another DownloadListener and forwards every callback to it, some of them
 * conditionally. Completed and failed events pass only when task.getHttpState() is 0. Error events
 * pass unless it is 1. An added-list passes only when it is non-null and non-empty. Progress
 * events first store a percentage on the task before forwarding. All other callbacks go straight
 * through.
 */
package com.bribeza.download;

import android.content.Context;

import java.util.List;

@SuppressWarnings({"unused", "rawtypes", "unchecked"})
public final class DownloadListenerWrapper implements DownloadListener {

	Context context = null;

	private int retryLimit = 0;

	private DownloadListener listener;

	// The wrapped listener must be non-null, because every callback calls it without a check.
	public DownloadListenerWrapper(Context context, DownloadListener listener) {
		this.listener = listener;
		this.context = context;
		retryLimit = 3;
	}

	@Override
	public final void onTaskCreated(DownloadTask task) {
		listener.onTaskCreated(task);
	}

	@Override
	public final void onTaskCompleted(DownloadTask task) {
		if (task.getHttpState() == 0) {
			listener.onTaskCompleted(task);
		}
	}

	@Override
	public final void onTasksAdded(List<DownloadTask> tasks) {
		if (tasks != null && tasks.size() > 0) {
			for (DownloadTask dwTask : tasks) {
			}
			listener.onTasksAdded(tasks);
		}
	}

	@Override
	public final void onTaskStarted(DownloadTask task) {
		listener.onTaskStarted(task);
	}

	@Override
	public final void onTaskPrepared(DownloadTask task) {
		if (task.getHttpState() == 0) {
			if (task.silent) {
			} else {
			}
		}
		listener.onTaskPrepared(task);
	}

	@Override
	public final void onTaskError(DownloadTask task) {
		// Unlike completed and failed, this blocks only httpState 1, so a value such as 2 still
		// reaches the listener.
		if (task.getHttpState() != 1) {
			listener.onTaskError(task);
		}
	}

	@Override
	public final void onTaskRetrying(DownloadTask task) {
		listener.onTaskRetrying(task);
	}

	@Override
	public final void onTaskProgress(DownloadTask task) {
		long totalSize = task.getFileSize();
		// The percent done goes into the task through setErrorCount; for example, 512 of 2048
		// bytes stores 25. A size of 0 or less skips it, which also avoids dividing by zero.
		if (totalSize > 0l) {
			task.setErrorCount((int) (task.getDownloadedBytes() * 100 / totalSize));
		}
		listener.onTaskProgress(task);
	}

	@Override
	public final void onTaskPaused(DownloadTask task) {
		listener.onTaskPaused(task);
	}

	@Override
	public final void onTasksLoaded(List<DownloadTask> tasks) {
		listener.onTasksLoaded(tasks);
	}

	@Override
	public final void onTaskStopped(DownloadTask task) {
		listener.onTaskStopped(task);
	}

	@Override
	public final void onTaskFailed(DownloadTask task) {
		if (task.getHttpState() == 0) {
			listener.onTaskFailed(task);
		}
	}

	@Override
	public final void onTasksRemoved(List<DownloadTask> tasks) {
		listener.onTasksRemoved(tasks);
	}

	@Override
	public final void onQueueStopped() {
		listener.onQueueStopped();
	}

	@Override
	public final void onTaskResumed(DownloadTask task) {
		listener.onTaskResumed(task);
	}

	@Override
	public final void onTaskCancelled(DownloadTask task) {
		listener.onTaskCancelled(task);
	}

	@Override
	public final void onQueueStarted() {
		listener.onQueueStarted();
	}

}
