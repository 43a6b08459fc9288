/*
 * Names the two kinds of lookup a SongInfoFetcher can run in the background.
 */
package com.bribeza.lyrics;

enum RequestType {
	GetMusicInfo, // 搜索音乐信息，纠错时使用
	GetLyrics, // 获取歌词文本
}
