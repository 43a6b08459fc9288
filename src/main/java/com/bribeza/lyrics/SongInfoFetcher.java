/*
 * Runs one background lookup for a local song. It either searches for the song's metadata and
 * writes corrected title, album and artist into the local database, or fetches lyrics by trying
 * candidate online ids in order. start() hands the work to TaskScheduler. That thread calls
 * searchSong, which builds a query and parses the HTTP reply into a MusicList through fetchInto,
 * then applySearchResult, which writes corrections through MusicDao, and for lyrics calls
 * fetchLyrics for each id. Results go out as LyricsFetchedEvent or SongInfoFetchedEvent, keyed by
 * file path, and each instance keeps its own results in fields.
 */
package com.bribeza.lyrics;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bribeza.base.data.struct.bean.StructBean;
import com.bribeza.base.codec.CodecUtils;
import com.bribeza.base.http.HttpHelper;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.ExceptionUtils;
import com.bribeza.base.util.FileUtils;
import com.bribeza.base.util.HttpUtils;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.base.util.TaskScheduler;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.database.SongDatabaseHelper;
import com.bribeza.music.image.loader.ImageLoaderHelper;
import com.bribeza.music.model.chart.item.Music;
import com.bribeza.music.model.chart.item.MusicList;
import com.bribeza.music.model.chart.item.NormalizedMusic;
import com.bribeza.music.model.library.item.AlbumItem;
import com.bribeza.music.model.library.item.ArtistItem;
import com.bribeza.music.model.library.store.LocalMusicDataSource;
import com.bribeza.music.model.library.store.MediaSourceManager;
import com.bribeza.music.model.lyrics.LyricsResponse;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.network.query.LyricsFetchedEvent;
import com.bribeza.music.network.query.SongInfoFetchedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class SongInfoFetcher {
	/**
	 * Characters rewritten in query values before the search URL is built: brackets, quotes and
	 * marks become '_', and separators such as ';', '&', ':', '#' and '/' become ','. Without the
	 * '&' entry, a title containing '&' would split the query into extra parameters.
	 */
	private static final Map REPLACEMENTS = new HashMap();

	/**
	 * Song being looked up; its file path picks the row MusicDao updates and tags the posted
	 * event.
	 */
	MusicItem songInfo = null;
	/**
	 * Candidate online ids, tried in insertion order until one returns lyrics text.
	 */
	ArrayList<String> musicIds = new ArrayList<String>();
	/**
	 * First hit of the music-info search, or null when the search found nothing.
	 */
	Music musicInfoResult = null;
	/**
	 * Text from fetchLyrics for the first id that returned non-empty content; stays null if none
	 * did.
	 */
	String lyrics = null;

	RequestType requestType = null;
	boolean skipRequest = false;
	/**
	 * Set under the start() lock and cleared at the end of run(), so calls to start() in between
	 * return at once.
	 */
	boolean running = false;

	static {
		REPLACEMENTS.put("[", "_");
		REPLACEMENTS.put("]", "_");
		REPLACEMENTS.put("(", "_");
		REPLACEMENTS.put(")", "_");
		REPLACEMENTS.put("{", "_");
		REPLACEMENTS.put("}", "_");
		REPLACEMENTS.put("<", "_");
		REPLACEMENTS.put(">", "_");
		REPLACEMENTS.put(";", ",");
		REPLACEMENTS.put("&", ",");
		REPLACEMENTS.put(":", ",");
		REPLACEMENTS.put("#", ",");
		REPLACEMENTS.put("/", ",");
		REPLACEMENTS.put("\\", "_");
		REPLACEMENTS.put("\"", "_");
		REPLACEMENTS.put("^", "_");
		REPLACEMENTS.put("~", "_");
		REPLACEMENTS.put("?", "_");
		REPLACEMENTS.put("!", "_");
	}

	private SongInfoFetcher() {}

	// 构造函数只初始化基本变量，不做实际请求工作
	private SongInfoFetcher(final RequestType requestType, final MusicItem songInfo) {
		this.requestType = requestType;
		this.songInfo = songInfo;
		// An id already known for the song becomes the first candidate, which lets a lyrics
		// request skip the search.
		if (StringUtils.isNotEmpty(this.songInfo.getOnlineMusicId())) {
			this.musicIds.add(this.songInfo.getOnlineMusicId());
		}
	}

	// 构造函数只初始化基本变量，不做实际请求工作
	private SongInfoFetcher(final RequestType requestType, final MusicItem songInfo, byte b) {
		this(requestType, songInfo);
		// Without an online id, run() then skips searchSong and reports FailureMusicId; the byte
		// argument only selects this constructor and its value is unused.
		skipRequest = true;
	}

	/**
	 * Creates a metadata-correction request; nothing runs until start().
	 */
	public static SongInfoFetcher newMusicInfoRequest(final MusicItem songInfo) {
		return new SongInfoFetcher(RequestType.GetMusicInfo, songInfo);
	}

	/**
	 * Lyrics request that falls back to a search for candidate ids when the song has no online id.
	 */
	public static SongInfoFetcher newLyricsRequest(final MusicItem songInfo) {
		return new SongInfoFetcher(RequestType.GetLyrics, songInfo);
	}

	/**
	 * Lyrics request that uses only an existing online id; without one the event carries null
	 * lyrics.
	 */
	public static SongInfoFetcher newLyricsRequestNoRetry(final MusicItem songInfo) {
		return new SongInfoFetcher(RequestType.GetLyrics, songInfo, (byte) 0);
	}

	/**
	 * Synchronized so two callers can't both see running as false and launch two tasks.
	 */
	public final synchronized void start() {
		if (running) {
			return;
		}
		running = true;
		// 如果本地直接找到歌词文件不用在线搜索
		// On the pool at the lowest priority: the callers that wait for the answer (MusicInfoLoader
		// on the background queue) must not hold the thread it runs on.
		TaskScheduler.execute(new Runnable() {

			@Override
			public void run() {
				final String startMessage = "=================== start request:" + String.valueOf(requestType) + " ==========================";

				// Stays false unless applySearchResult updated the song row; the event passes it
				// on so listeners know whether the stored metadata changed.
				boolean encodeSuccess = false;
				switch (requestType) {
					case GetLyrics: // 请求歌词。
						if (StringUtils.isNotEmpty(songInfo.getOnlineMusicId())) {
							musicIds.add(songInfo.getOnlineMusicId());
						} else if (!skipRequest) {
							// 根据搜索结果判断本地id3信息是否有效
							final MusicList musicList = searchSong(songInfo);
							// The row is corrected first, and only a successful correction lets
							// the search hits become lyrics candidates, so hits whose title
							// doesn't match the local one are never tried.
							encodeSuccess = applySearchResult(songInfo, musicList);
							if (encodeSuccess) {// 纠错成功，使用搜索出来的在线地址
								// 如果纠错成功，把搜索到的在线歌曲id追加到musicIds
								if (musicList != null && musicList.getMusics() != null
										&& !musicList.getMusics().isEmpty()) {
									// Hits are appended in the order returned; three hits add
									// three candidates after any id already present.
									for (final NormalizedMusic normalizedMusic : musicList.getMusics()) {
										musicIds.add(normalizedMusic.getId());
									}
								}
							}
						}
						// With no candidate id the failure is reported with a null id, and lyrics
						// stays null for the event.
						if (musicIds == null || musicIds.isEmpty()) {
							StatsReporter.reportLyricsSearch(songInfo.getTitle(), null, ResponseCode.FailureMusicId.getCode());
						} else {
							// 按musicIds顺序请求
							for (final String musicId : musicIds) {
								if (!StringUtils.isEmpty(musicId)) {
									// Each attempt overwrites lyrics, so an id that fails leaves
									// null and the loop moves on to the next.
									lyrics = fetchLyrics(musicId);
									if (StringUtils.isNotEmpty(lyrics)) {
										// 找到一个有效结果就结束
										break;
									}
								}
							}
						}
						break;
					case GetMusicInfo:// 搜索音乐信息，纠错用。
						final MusicList songList = searchSong(songInfo);
						// The result is applied before the first hit is picked, so the database
						// row is already corrected, or at least stamped, when the event is posted.
						encodeSuccess = applySearchResult(songInfo, songList);
						if (songList != null && songList.getMusics() != null && !songList.getMusics().isEmpty()) {
							// Only the first hit is reported, the same one applySearchResult
							// compared against.
							musicInfoResult = songList.getMusics().get(0);
						}
						break;
				}

				// 请求结果事件
				switch (requestType) {
					case GetLyrics:
						EventBusHelper.postEventQuietly(new LyricsFetchedEvent(songInfo.getFilepath(), lyrics, encodeSuccess));
						break;

					case GetMusicInfo:
						EventBusHelper.postEventQuietly(new SongInfoFetchedEvent(songInfo.getFilepath(), musicInfoResult, encodeSuccess));
						break;
				}

				running = false;
			}
		}, 1);
	}

	/**
	 * Compares the first search hit with the local song and rewrites its database row only when
	 * the active media source is LocalMusicDataSource and the local title contains the hit's
	 * title. For example, local 'Hello (Live)' with hit 'Hello' qualifies, but local 'Hello' with
	 * hit 'Hello (Live)' does not. Returns true only when MusicDao.updateSong reports a changed
	 * row. In every other case the update and correction day fields are still stamped.
	 */
	protected final boolean applySearchResult(final MusicItem localSong, final MusicList musicList) {
		// 根据搜索结果纠正本地歌曲信息
		boolean encodeSuccess = false;

		if (musicList != null && musicList.getMusics() != null && !musicList.getMusics().isEmpty()) {
			final NormalizedMusic normalizedMusic = musicList.getMusics().get(0);
			if (normalizedMusic != null) {
				final String localTitle = localSong.getTitle();
				final String normalizedTitle = normalizedMusic.getSongName();
				if (MediaSourceManager.getInstance().getSolution() instanceof LocalMusicDataSource) {

					if (!(StringUtils.isEmpty(normalizedTitle)) && !(StringUtils.isEmpty(localTitle)) && localTitle.contains(normalizedTitle)) {

						// The row is reloaded by file path, so album and artist are compared with
						// stored values rather than the in-memory item.
						MusicItem dbMusicItem = MusicDao.findSongByPath(localSong.getFilepath());

						if (dbMusicItem != null) {
							final String normalizedMusicId = normalizedMusic.getId();
							final String normalizedAlbum = normalizedMusic.getAlbum();
							final String normalizedArtist = normalizedMusic.getSinger();
							final ContentValues values = new ContentValues();
							values.put("title", normalizedTitle);
							if (!StringUtils.isEmpty(normalizedMusicId)) {
								values.put("download_music_id", normalizedMusicId);
							}
							final String album = dbMusicItem.getAlbumName();

							if (!StringUtils.isEmpty(normalizedAlbum)) {

								// The stored album counts as wrong when it is empty, 'unknown
								// album', or doesn't contain the hit's album; stored 'Greatest
								// Hits' against hit 'Live' is replaced, while stored 'Live
								// (Deluxe)' against 'Live' is kept.
								boolean dbAlbumIsUnknow = (StringUtils.isEmpty(album)) || album.equalsIgnoreCase("unknown album") || !album.contains(normalizedAlbum);

								if (dbAlbumIsUnknow) {

									// An album row already named like the hit is reused unless it
									// carries a different web id; otherwise a new album row is
									// inserted from the hit.
									boolean isValidAlbumId = true;
									AlbumItem albumItem = MusicDao.findAlbumByName(normalizedAlbum);
									if (albumItem == null) {
										isValidAlbumId = false;
									} else {
										final String albumWebId = albumItem.webId;
										if (!(StringUtils.isEmpty(albumWebId))
												&& !albumWebId.equals(normalizedMusic.getAlbumId())) {
											isValidAlbumId = false;
										}
									}
									if (!isValidAlbumId) {
										putAlbumId(values, normalizedMusic);
									} else {
										putAlbum(albumItem, values, normalizedMusic);
									}

								} else {


									// If a different album row has the hit's exact name, the song
									// moves to it, or to a newly inserted row when that row's web
									// id conflicts with the hit's.
									if (album.contains(normalizedAlbum)) {
										AlbumItem albumItem = MusicDao.findAlbumByName(normalizedAlbum);
										if (albumItem != null
												&& !(albumItem.albumId.equals(dbMusicItem.getAlbumId()))) {
											final String albumWebId = albumItem.webId;
											if (!StringUtils.isEmpty(albumWebId)
													&& !albumWebId.equals(normalizedMusic.getAlbumId())) {
												putAlbumId(values, normalizedMusic);
											} else {
												putAlbum(albumItem, values, normalizedMusic);
											}
										} else {
											// The song keeps its own album row, which fillAlbum
											// may rename and enrich; it is saved only if something
											// changed.
											AlbumItem item = dbMusicItem.getAlbumItem();
											if (fillAlbum(item, normalizedMusic)) {
												MusicDao.updateAlbum(item);
											}
										}
									}

								}

							}


							final String artist = dbMusicItem.getArtist();
							// Artist handling runs only when the hit names a real artist that
							// differs, ignoring case, from the stored one.
							if (!(StringUtils.isEmpty(normalizedArtist))
									&& !artist.equalsIgnoreCase(normalizedArtist) && !normalizedArtist.equalsIgnoreCase("unknown artist")) {
								if ((StringUtils.isEmpty(artist)) || artist.equalsIgnoreCase("unknown artist") || !artist.contains(normalizedArtist)) {
									// Links the song to an existing artist with the hit's name or
									// inserts one; an insert returning -1 leaves artist_id
									// untouched.
									ArtistItem artistItem = MusicDao.findArtistByNameIgnoreCase(normalizedArtist);
									if (artistItem == null) {
										final ArtistItem artistItem2 = new ArtistItem();
										artistItem2.artistName = normalizedArtist;
										long id = MusicDao.insertArtist(artistItem2);
										if (id != -1) {
											values.put("artist_id", Long.valueOf(id));
										}
									} else {
										putArtistId(values, artistItem);
									}

								} else if (artist.contains(normalizedArtist)) {
									// The stored artist contains the hit's name, e.g. 'Adele feat.
									// X' against 'Adele': the song moves to a separate matching
									// artist row if one exists, or else its current artist row is
									// renamed.
									ArtistItem artistItem = MusicDao.findArtistByNameIgnoreCase(normalizedArtist);
									if (artistItem != null && !((artistItem.artistId.equals((dbMusicItem.getArtistId()))))) {
										putArtistId(values, artistItem);
									} else {
										// Looked up by the stored name, so the rename in the
										// artists table applies to every song linked to that row.
										artistItem = MusicDao.findArtistByName(artist);
										if (artistItem != null) {
											artistItem.artistName = normalizedArtist;
											final SQLiteDatabase db = SongDatabaseHelper.getInstance().getWritableDatabase();
											final ContentValues cv = new ContentValues();
											cv.put("artist_name", artistItem.artistName);
											db.update("artists",
													cv, "artist_id=?", new String[]{artistItem.artistId});
										} else {
											Log.e("correct", "update old artist failed, oldArtistName=" + artist + ", newArtistName=" + normalizedArtist);
										}
									}
								}

							}

							// last_modified_time is in seconds, while the two day fields hold
							// whole days since the epoch (milliseconds divided by 86400000).
							values.put("last_modified_time", System.currentTimeMillis() / 1000);
							values.put("update_song_times", System.currentTimeMillis() / 86400000L);
							values.put("correct_time", System.currentTimeMillis() / 86400000L);


							// Success depends only on this row update; album or artist rows
							// inserted or renamed above remain even when it reports zero rows.
							if (MusicDao.updateSong(songInfo, values) > 0) {
								encodeSuccess = true;
							} else {
								encodeSuccess = false;
							}


						} else {
							encodeSuccess = false;
						}

					}

				}
			}
		}

		// A failed or skipped correction still stamps today's day number; e.g. 1,728,000,000,000
		// ms gives day 20000.
		if (!encodeSuccess) {
			final ContentValues values = new ContentValues();
			final long updateDate = System.currentTimeMillis() / 86400000L;
			values.put("update_song_times", updateDate);
			values.put("correct_time", updateDate);
			MusicDao.updateSong(songInfo, values);
		}

		return encodeSuccess;
	}

	private static void putArtistId(final ContentValues values, ArtistItem artistItem) {
		values.put("artist_id", artistItem.artistId);
	}

	/**
	 * Inserts a new album row built from the hit and links the song to it; an insert returning -1
	 * leaves album_id unchanged.
	 */
	private static void putAlbumId(final ContentValues values, final NormalizedMusic normalizedMusic) {
		final AlbumItem albumItem2 = new AlbumItem();
		fillAlbum(albumItem2, normalizedMusic);
		long id = MusicDao.insertAlbum(albumItem2);
		if (id != -1) {
			values.put("album_id", Long.valueOf(id));
		}
	}

	/**
	 * Fills missing details from the hit into an existing album row, saving only on change, and
	 * always links the song to that row's id.
	 */
	private static void putAlbum(AlbumItem albumItem, final ContentValues values, final NormalizedMusic normalizedMusic) {
		if (fillAlbum(albumItem, normalizedMusic)) {
			MusicDao.updateAlbum(albumItem);
		}
		values.put("album_id", albumItem.albumId);
	}

	/**
	 * Copies the hit's album details into albumItem and returns whether anything changed. The name
	 * is replaced whenever it differs ignoring case, but the web id and high-resolution cover are
	 * set only when empty, so existing values are kept. A null albumItem returns false.
	 */
	private static boolean fillAlbum(final AlbumItem albumItem, final NormalizedMusic normalizedMusic) {
		boolean updated = false;
		if (albumItem != null) {
			final String oldAlbumName = albumItem.albumName;
			if (StringUtils.isEmpty(oldAlbumName) || !oldAlbumName.equalsIgnoreCase(normalizedMusic.getAlbum())) {
				albumItem.albumName = normalizedMusic.getAlbum();
				updated = true;
			}

			final String oldAlbumWebId = albumItem.webId;
			final String newAlbumWebId = normalizedMusic.getAlbumId();
			if (StringUtils.isEmpty(oldAlbumWebId) && !StringUtils.isEmpty(newAlbumWebId)) {
				albumItem.webId = newAlbumWebId;
				updated = true;
			}

			// Album cover high resolution url
			final String oldAlbumCoverHqUrl = albumItem.coverHqUrl;
			final String newAlbumCoverHqUrl = normalizedMusic.getImg480Url();
			if (StringUtils.isEmpty(oldAlbumCoverHqUrl) && !StringUtils.isEmpty(newAlbumCoverHqUrl)) {
				albumItem.coverHqUrl = newAlbumCoverHqUrl;
				// The local cover path is derived from the new URL, keeping URL and path paired.
				albumItem.coverHqPath = ImageLoaderHelper
						.getImagePath(newAlbumCoverHqUrl);
				updated = true;
			}

			if (updated) {
				// updateTime is also stored as whole days since the epoch.
				albumItem.updateTime = System.currentTimeMillis() / 86400000;
			}
		}

		return updated;
	}

	// 根据歌名，歌手，专辑和文件名搜索音乐相关信息
	static MusicList searchSong(final MusicItem songInfo) {
		// Builds key=value pairs joined by '&', skipping the placeholder titles 'unknown song',
		// 'unknown artist' and 'unknown album'; title 'Hey; Jude' with artist 'Beatles' starts the
		// query as songName=Hey, Jude&artist=Beatles&.
		final StringBuilder query = new StringBuilder();

		if (StringUtils.isNotEmpty(songInfo.getTitle())) {
			// unknown song不搜索
			if (!songInfo.getTitle().equalsIgnoreCase("unknown song")) {
				query.append("songName=").append(escapeQueryValue(songInfo.getTitle())).append("&");
			}
		}

		if (StringUtils.isNotEmpty(songInfo.getArtist())) {
			if (!songInfo.getArtist().equalsIgnoreCase("unknown artist")) {
				query.append("artist=").append(escapeQueryValue(songInfo.getArtist())).append("&");
			}
		}

		if (StringUtils.isNotEmpty(songInfo.getAlbumName())) {
			if (!songInfo.getAlbumName().equalsIgnoreCase("unknown album")) {
				final String[] filePathSegements = FileUtils.splitPathParts(songInfo.getFilepath());
				boolean searchAlbum = true;
				// 专辑名与路径片段相同时不按专辑搜索
				if (filePathSegements != null && filePathSegements.length >= 2
						&& filePathSegements[1] != null) {
					final String albumName = songInfo.getAlbumName();
					// The album is left out when it equals the second segment that
					// FileUtils.splitPathParts returns for the file path.
					searchAlbum = !albumName.equals(filePathSegements[1]);
				}
				if (searchAlbum) {
					query.append("album=").append(escapeQueryValue(songInfo.getAlbumName())).append("&");
				}
			}
		}

		// filename comes last and is the only pair appended without a trailing '&'.
		if (StringUtils.isNotEmpty(songInfo.getFilepath())) {
			query.append("filename=").append(escapeQueryValue(FileUtils.getFileNameWithoutExtension(songInfo
					.getFilepath())));
		}

		final String querystring = query.toString();
		// With no usable field there is no request and null is returned, which applySearchResult
		// treats as no match.
		if (StringUtils.isNotEmpty(querystring)) {

			final String url = String.format("http://service.example/combo/searchSong?%s&_size=10&_rankingSize=1", querystring);

			final MusicList result = new MusicList();
			// If the request fails or the reply is empty, fetchInto leaves result unfilled, so
			// callers get a MusicList object rather than null.
			fetchInto(url, result);
			return result;
		}

		return null;
	}

	private static String escapeQueryValue(final String originalQueryValue) {
		if (originalQueryValue == null || REPLACEMENTS == null || REPLACEMENTS.isEmpty()) {
			return originalQueryValue;
		}

		String result = originalQueryValue;
		// Every occurrence of each key is replaced; HashMap order doesn't matter because no
		// replacement value is itself a key.
		for (final Iterator it = REPLACEMENTS.keySet().iterator(); it.hasNext(); ) {
			final String rawKey = (String) it.next();
			if (rawKey != null) {
				result = result.replace(rawKey, (String) REPLACEMENTS.get(rawKey));
			}
		}
		return result;
	}

	// 通过http请求获取文本，交给回调解析
	private static void fetchInto(final String location, final StructBean callback) {
		try {
			final String result = HttpHelper.fetchText(HttpUtils.encodeUrl(location),
					10000);
			// The callback parses only a non-empty reply; any exception goes to
			// ExceptionUtils.checkRuntimeCause and leaves the callback unfilled.
			if (StringUtils.isNotEmpty(result)) {
				callback.onResult(result);
			}
		} catch (Throwable t) {
			ExceptionUtils.checkRuntimeCause(t);
		}
	}

	// 根据歌词id请求歌词，返回歌词文本或包装后的json
	private String fetchLyrics(String lyricsId) {
		// The sign is the MD5 hex of id, app id, timestamp and secret joined by '&', and the same
		// timestamp string is sent in the URL beside it.
		final String timestamp = String.valueOf(System.currentTimeMillis());

		final String sign = CodecUtils.md5Hex(StringUtils.concat(new String[]{lyricsId, "&", "YOUR_APP_ID", "&", timestamp, "&", "YOUR_SIGN_SECRET"}).getBytes());

		final String lyricsUrl = String.format("http://service.example/2/music/lyrics?songId=%s&appId=YOUR_APP_ID&timestamp=%s&sign=%s", lyricsId, timestamp, sign);

		final LyricsResponse result = new LyricsResponse();
		fetchInto(lyricsUrl, result);
		// Every attempt is reported, failures included, with the id tried and the code returned.
		StatsReporter.reportLyricsSearch(songInfo.getTitle(), lyricsId, result.getCode());
		// Four codes count as success, and only when data is present.
		if (result.getData() != null && (ResponseCode._Success.getCode().equals(result.getCode())
				|| ResponseCode.SuccessWithTimeline.getCode().equals(result.getCode())
				|| ResponseCode.SuccessWithoutTimeline.getCode().equals(result.getCode())
				|| ResponseCode.SuccessFromOtherClient.getCode().equals(result.getCode()))) {
			// 不带时间轴且不是json数组的歌词直接返回，否则在外面套一层json方便统一处理
			if (!ResponseCode.SuccessWithTimeline.getCode().equals(result.getCode())
					&& !result.getData().getContent().startsWith("[{")) {
				return result.getData().getContent();
			}
			// Timed or array-shaped content is wrapped, e.g. [{...}] becomes {"lyrics":[{...}]}.
			return StringUtils.concat(new String[]{"{\"lyrics\":", result.getData().getContent(), "}"});
		}

		// Null makes the lyrics loop in run() try the next candidate id.
		return null;
	}

}
