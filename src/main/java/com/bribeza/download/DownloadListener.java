/*
 * Callbacks for download events at three levels: a single task (created, prepared, started,
 * progress, paused, resumed, retrying, stopped, failed, error, cancelled, completed), a list of
 * tasks (added, loaded, removed), and the queue as a whole (started, stopped).
 * DownloadListenerWrapper implements it by filtering some events before delegating.
 */
package com.bribeza.download;

import java.util.List;

public interface DownloadListener {

	/**
	 * 加入下载
	 */
	void onTasksAdded(List<DownloadTask> tasks);

	void onTaskCreated(DownloadTask task);

	/**
	 * 任务成功完成
	 */
	void onTaskCompleted(DownloadTask task);

	/**
	 * 任务开始
	 */
	void onTaskStarted(DownloadTask task);

	/**
	 * 任务失败
	 */
	void onTaskFailed(DownloadTask task);

	/**
	 * 进度更新
	 */
	void onTaskProgress(DownloadTask task);

	/**
	 * 暂停下载
	 */
	void onTaskPaused(DownloadTask task);

	/**
	 * 加载下载任务列表
	 */
	void onTasksLoaded(List<DownloadTask> tasks);

	void onTaskStopped(DownloadTask task);

	void onTaskRetrying(DownloadTask task);

	void onTasksRemoved(List<DownloadTask> tasks);

	void onQueueStopped();

	void onTaskResumed(DownloadTask task);

	void onTaskError(DownloadTask task);

	void onTaskCancelled(DownloadTask task);

	void onQueueStarted();

	/**
	 * 任务准备完成
	 */
	void onTaskPrepared(DownloadTask task);

}
