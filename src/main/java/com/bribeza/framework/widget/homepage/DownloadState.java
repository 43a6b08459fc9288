/*
 * Display states of the download indicator; each selects its icon.
 */
package com.bribeza.framework.widget.homepage;

/**
 * 下载进度控件的显示状态
 */

public enum DownloadState {
    UNDOWNLOAD, DOWNLOADING, PAUSE, PLAY,
}
