/*
 * Callbacks for download progress at whole-task and per-part level, including part errors that
 * carry the HttpResult and a retriable flag, plus change and finish notices.
 */
package com.bribeza.download;

import com.bribeza.base.http.HttpResult;

/**
 * 下载监听器
 */
public interface DownloadObserver {

	/**
	 * 下载监听
	 */
	void onTaskUpdated(DownloadTask model);

	/**
	 * 单个下载片段下载进度监听
	 */
	void onSegmentProgress(DownloadTask model,
			DownloadPart segment, int segmentIndex);

	/**
	 * 单个下载片段下载错误监听
	 */
	void onSegmentError(DownloadTask model, HttpResult response, boolean retriable);

	void onTaskChanged(DownloadTask model);
	
	/**
	 * DownloadTask 下载完成监听
	 * */
	void onTaskFinished(DownloadTask model);

}
