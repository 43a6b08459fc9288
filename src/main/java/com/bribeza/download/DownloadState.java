package com.bribeza.download;

/**
 * Reordering these constants changes their ordinal() values.
 */
public enum DownloadState {

	/**
	 * 准备下载工作(creating-http-connection)
	 * */
	CreatingHttp,

	/**
	 * 下载中
	 * */
	下载中,

	/**
	 * 下载完成
	 * */
	Finished,

	/**
	 * 下载出错
	 * */
	SomeError,

	/**
	 * 下载停止
	 * */
	Stopped

}
