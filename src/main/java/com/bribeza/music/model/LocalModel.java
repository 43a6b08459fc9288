/*
 * Keeps the in-memory local music library (songs, albums, artists, folders, a filtered song list,
 * recently added songs and play history) and reloads each part from the current MediaSource on its
 * own background thread. Each loader reassigns its list field under a matching lock object. It
 * then hands TaskScheduler a task that calls load() on the Loadable listeners registered for that
 * list. LocalBroadcastReceiver maps broadcast actions, such as the database and sort changes
 * posted from here, onto reload, loadSongs, loadFilteredSongs and loadPlayHistory. Favorite
 * changes go straight to MusicDao, and the sort order is written to preferences when the model
 * stops.
 */
package com.bribeza.music.model;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.base.util.TaskScheduler;
import com.bribeza.base.util.ToastUtil;
import com.bribeza.framework.Lifecycle;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.database.SongDatabaseHelper;
import com.bribeza.music.gp.R;
import com.bribeza.music.image.loader.AlbumHqUpdater;
import com.bribeza.music.model.library.item.AlbumItem;
import com.bribeza.music.model.library.item.ArtistItem;
import com.bribeza.music.model.library.item.FolderItem;
import com.bribeza.music.model.library.store.MediaSource;
import com.bribeza.music.model.library.store.MediaSourceManager;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.network.event.BaseItemEvent;
import com.bribeza.music.network.event.ExtendedItemEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 本地音乐接口
 */
public final class LocalModel implements Lifecycle {
	/** sort order */
	public int sortOrder = 0;
	/**
	 * Set to true once the first songs query returns, even if the list is empty; until then
	 * clearNewFlag skips the songs scan.
	 */
	public boolean loaded = false;
	/**
	 * Criteria for filteredSongs; while null, loadFilteredSongs starts no thread and filteredSongs
	 * keeps its last value.
	 */
	public BaseItemEvent filter;
	/**
	 * Replaced as a whole by loadSongs, in the order given by sortOrder when the query ran;
	 * searchSongs returns this same reference when the key is empty.
	 */
	public ArrayList songs = new ArrayList();
	public ArrayList albums = new ArrayList();
	public ArrayList artists = new ArrayList();
	public ArrayList folders = new ArrayList();
	/**
	 * Songs matching filter, replaced by loadFilteredSongs, which then notifies listeners.
	 */
	public ArrayList filteredSongs = new ArrayList();
	/**
	 * Replaced by the recent-songs thread in reload, which then notifies recentlyAddedListeners.
	 */
	public ArrayList recentlyAdded = new ArrayList();
	/**
	 * Replaced by loadPlayHistory, which then notifies playHistoryListeners.
	 */
	public ArrayList playHistory = new ArrayList();
	/**
	 * Last key given to searchSongs; while it is non-empty, loadSongs skips refreshing
	 * playHistoryListeners.
	 */
	String searchKey;
	/**
	 * One lock per list: each loader holds only its own lock while it queries and reassigns that
	 * list, so different lists can load at the same time.
	 */
	Object songsLock = new Object();
	Object albumsLock = new Object();
	Object artistsLock = new Object();
	Object foldersLock = new Object();
	Object filteredLock = new Object();
	Object recentLock = new Object();
	Object historyLock = new Object();
	/**
	 * Copy-on-write lists: notification loops walk a snapshot, so a Loadable that adds or removes
	 * listeners inside load() does not disturb the loop.
	 */
	CopyOnWriteArrayList songListeners = new CopyOnWriteArrayList();
	CopyOnWriteArrayList albumListeners = new CopyOnWriteArrayList();
	public CopyOnWriteArrayList artistListeners = new CopyOnWriteArrayList();
	private CopyOnWriteArrayList favoriteListeners = new CopyOnWriteArrayList();
	CopyOnWriteArrayList folderListeners = new CopyOnWriteArrayList();
	/**
	 * Notified after filteredSongs is reloaded.
	 */
	public CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
	public CopyOnWriteArrayList recentlyAddedListeners = new CopyOnWriteArrayList();
	public CopyOnWriteArrayList historyListeners = new CopyOnWriteArrayList();
	public CopyOnWriteArrayList sortListeners = new CopyOnWriteArrayList();
	public CopyOnWriteArrayList playHistoryListeners = new CopyOnWriteArrayList();
	/**
	 * Unregistered from LocalBroadcastManager in onDestroy when non-null.
	 */
	public BroadcastReceiver receiver;

	/**
	 * Package-private; ModelHub creates the instance and forwards lifecycle calls to it.
	 */
	LocalModel() {
	}

	/**
	 * Resets the is_new column for one file. A null or empty path does nothing. Once songs are
	 * loaded, a matching song blocks the update unless its isNew() returns true. With no
	 * match, or before loading, the update always runs.
	 */
	public final void clearNewFlag(String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			boolean newFlag = true;
			if (loaded) {
				for (Object item : songs) {
					MusicItem musicItem = (MusicItem) item;
					if (musicItem != null && filePath.equals(musicItem.getFilepath())) {
						// The first song with this path decides; later songs with the same path
						// are not checked.
						newFlag = musicItem.isNew();
						break;
					}
				}
			}
			if (newFlag) {
				SQLiteDatabase db = SongDatabaseHelper.getInstance().getWritableDatabase();
				String[] whereArgs = {filePath};
				ContentValues values = new ContentValues();
				values.put("is_new", 0);
				// Rows are matched on the data column, so every row holding this exact path is
				// reset; val is the number of rows changed.
				int val = db.update("songs", values, "data=?", whereArgs);
				// Broadcasting only when a row changed means an already-cleared path causes no
				// work; LocalBroadcastReceiver answers ACTION_DB_DATA_CHANGED with a full reload.
				if (val > 0) {
					LocalBroadcastManager.getInstance(AppContext.appContext).sendBroadcast(new Intent("ACTION_DB_DATA_CHANGED"));
				}
			}
		}
	}

	/**
	 * A path already in favorites only shows a toast and inserts nothing. A negative insert result
	 * counts as failure, with a toast and no listener call. Favorite listeners run only on
	 * success.
	 */
	public final void addFavorite(String path) {
		if (MusicDao.isFavorite(path)) {
			ToastUtil.showToastResource(R.string.already_favorite_toast, Toast.LENGTH_SHORT);
			return;
		}
		long result = MusicDao.insertFavorite(path);
		if (result >= 0) {
			notifyFavoritesListeners();
			StatsReporter.reportMineClick("add_fav_suc");
		} else {
			ToastUtil.showToastResource(R.string.add_favorite_fail_toast, Toast.LENGTH_SHORT);
			StatsReporter.reportMineClick("add_fav_fail");
		}
	}

	/**
	 * Listeners are notified once for the whole batch and only when at least one path went in;
	 * e.g. 3 paths with 2 inserted notify once and return 2.
	 */
	public final int addFavorites(List paths) {
		int count = MusicDao.insertFavorites(paths);
		if (count > 0) {
			notifyFavoritesListeners();
		}
		return count;
	}

	/**
	 * Listeners are notified only when MusicDao reports the delete succeeded.
	 */
	public final void removeFavorite(String path) {
		if (MusicDao.deleteFavorite(path)) {
			notifyFavoritesListeners();
			StatsReporter.reportMineClick("del_fav_suc");
		} else {
			ToastUtil.showToastResource(R.string.remove_favorite_fail_toast, Toast.LENGTH_SHORT);
			StatsReporter.reportMineClick("del_fav_fail");
		}
	}

	/**
	 * Queries the current MediaSource on the caller's thread while holding this object's monitor,
	 * which it shares with searchSongs.
	 */
	public final synchronized ArrayList getFavorites() {
		MediaSource mediaSource = MediaSourceManager.getInstance().getSolution();
		return mediaSource.getFavorites(AppContext.context);
	}

	/**
	 * Stores key for loadSongs to check, then returns either the cached songs list (empty key) or
	 * a fresh filtered query run on the caller's thread; that result is not cached.
	 */
	public final synchronized ArrayList searchSongs(String key) {
		searchKey = key;
		if (StringUtils.isEmpty(searchKey)) {
			return songs;
		}
		MediaSource mediaSource = MediaSourceManager.getInstance().getSolution();
		return mediaSource.getSongsByFilter(key);
	}

	/**
	 * Nothing happens when the order is unchanged, e.g. 1 then 1 sends no broadcast. The broadcast
	 * leads LocalBroadcastReceiver to reload songs and filtered songs; the order is saved only in
	 * onStop.
	 */
	public final void setSortOrder(int order) {
		if (order != sortOrder) {
			sortOrder = order;
			Context context = AppContext.context;
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_SORT_CHANGED"));
		}
	}

	/**
	 * Starts every list loader at once, each on its own thread, so they can finish in any order.
	 * Favorite and history listeners are called right away on the caller's thread, before those
	 * threads finish.
	 */
	public final void reload() {
		loadSongs();
		new Thread() {
			@Override
			public final void run() {
				// Only the query and assignment hold the lock; listener notification is scheduled
				// after it is released.
				synchronized (albumsLock) {
					albums = MediaSourceManager.getInstance().getSolution().getAlbums(AppContext.context);
				}
					TaskScheduler.schedule(2, new Runnable() {
						@Override
						public final void run() {
							Iterator iterator = albumListeners.iterator();
							while (iterator.hasNext()) {
								Loadable loadable = (Loadable) iterator.next();
								loadable.load();
							}
						}
					});
			}
		}.start();
		new Thread() {
			@Override
			public final void run() {
				synchronized (artistsLock) {
					artists = MediaSourceManager.getInstance().getSolution().getArtists(AppContext.context);
				}
					TaskScheduler.schedule(2, new Runnable() {
						@Override
						public final void run() {
							Iterator iterator = artistListeners.iterator();
							while (iterator.hasNext()) {
								Loadable loadable = (Loadable) iterator.next();
								loadable.load();
							}
						}
					});
			}
		}.start();
		new Thread() {
			@Override
			public final void run() {
				synchronized (foldersLock) {
					folders = MediaSourceManager.getInstance().getSolution().getFolders(AppContext.context);
				}
					TaskScheduler.schedule(2, new Runnable() {
						@Override
						public final void run() {
							Iterator iterator = folderListeners.iterator();
							while (iterator.hasNext()) {
								Loadable loadable = (Loadable) iterator.next();
								loadable.load();
							}
						}
					});
			}
		}.start();
		// Does nothing unless filter is set.
		loadFilteredSongs();
		new Thread() {
			@Override
			public final void run() {
				synchronized (recentLock) {
					recentlyAdded = MediaSourceManager.getInstance().getSolution().getRecentSongs();
				}
					TaskScheduler.schedule(2, new Runnable() {
						@Override
						public final void run() {
							Iterator iterator = recentlyAddedListeners.iterator();
							while (iterator.hasNext()) {
								Loadable loadable = (Loadable) iterator.next();
								loadable.load();
							}
						}
					});
			}
		}.start();
		loadPlayHistory();
		// LocalModel keeps no favorites list, so notifying is enough for listeners to query
		// getFavorites again.
		notifyFavoritesListeners();
		notifyHistoryListeners();
	}

	/**
	 * Null and already-registered listeners are ignored, so each Loadable is called once per
	 * notification; the other add/remove pairs follow the same rule.
	 */
	public final void addSongsListener(Loadable loadable) {
		if (loadable == null) {
			return;
		}
		if (!songListeners.contains(loadable)) {
			songListeners.add(loadable);
		}
	}

	public final void removeSongsListener(Loadable loadable) {
		if (loadable == null) {
			return;
		}
		if (songListeners.contains(loadable)) {
			songListeners.remove(loadable);
		}
	}

	public final void addAlbumsListener(Loadable loadable) {
		if (loadable == null) {
			return;
		}
		if (!albumListeners.contains(loadable)) {
			albumListeners.add(loadable);
		}
	}

	public final void removeAlbumsListener(Loadable loadable) {
		if (loadable == null) {
			return;
		}
		if (albumListeners.contains(loadable)) {
			albumListeners.remove(loadable);
		}
	}

	public final void addFavoritesListener(Loadable loadable) {
		if (loadable == null) {
			return;
		}
		if (!favoriteListeners.contains(loadable)) {
			favoriteListeners.add(loadable);
		}
	}

	/**
	 * Notifies playHistoryListeners on the caller's thread; loadPlayHistory notifies them once the
	 * history is reloaded.
	 */
	final void notifyHistoryListeners() {
		Iterator iterator = playHistoryListeners.iterator();
		while (iterator.hasNext()) {
			Loadable l = (Loadable) iterator.next();
			l.load();
		}
	}

	public final void removeFavoritesListener(Loadable loadable) {
		if (loadable == null) {
			return;
		}
		if (favoriteListeners.contains(loadable)) {
			favoriteListeners.remove(loadable);
		}
	}

	/**
	 * Runs on the caller's thread, unlike the list loaders, which notify through TaskScheduler.
	 */
	public final void notifyFavoritesListeners() {
		Iterator iterator = favoriteListeners.iterator();
		while (iterator.hasNext()) {
			Loadable l = (Loadable) iterator.next();
			l.load();
		}
	}

	public final void addFoldersListener(Loadable loadable) {
		if (loadable == null) {
			return;
		}
		if (!folderListeners.contains(loadable)) {
			folderListeners.add(loadable);
		}
	}

	public final void removeFoldersListener(Loadable loadable) {
		if (loadable == null) {
			return;
		}
		if (folderListeners.contains(loadable)) {
			folderListeners.remove(loadable);
		}
	}

	/**
	 * sortOrder is read when the thread runs, not when loadSongs is called, so a sort change made
	 * just before is picked up.
	 */
	public final void loadSongs() {
		new Thread() {
			@Override
			public final void run() {
				synchronized (songsLock) {
                    songs = MediaSourceManager.getInstance().getSolution().getSongs(AppContext.context, sortOrder);
				}
					loaded = true;
					TaskScheduler.schedule(2, new Runnable() {
						@Override
						public final void run() {
							Iterator iterator = songListeners.iterator();
							while (iterator.hasNext()) {
								Loadable loadable = (Loadable) iterator.next();
								loadable.load();
							}
							// History listeners are refreshed along with songs only when no search
							// key is set.
							if (StringUtils.isEmpty(searchKey)) {
								notifyHistoryListeners();
							}
						}
					});
			}
		}.start();
	}

	/**
	 * Reloads playHistory from MediaSource.getGenres; called from reload and on
	 * ACTION_PLAY_HISTORY_UPDATED.
	 */
	public final void loadPlayHistory() {
		new Thread() {
			@Override
			public final void run() {
				synchronized (historyLock) {
					playHistory = MediaSourceManager.getInstance().getSolution().getGenres();
				}
					TaskScheduler.schedule(2, new Runnable() {
						@Override
						public final void run() {
							Iterator iterator = playHistoryListeners.iterator();
							while (iterator.hasNext()) {
								Loadable loadable = (Loadable) iterator.next();
								loadable.load();
							}
						}
					});
			}
		}.start();
	}

	/**
	 * filter and sortOrder are read when the thread runs, so the query uses the values current at
	 * that moment.
	 */
	public final void loadFilteredSongs() {
		if (filter != null) {
			new Thread() {
				@Override
				public final void run() {
					synchronized (filteredLock) {
                        filteredSongs = MediaSourceManager.getInstance().getSolution().getSongs(AppContext.context, sortOrder, filter);
					}
						TaskScheduler.schedule(2, new Runnable() {
							@Override
							public final void run() {
								Iterator iterator = listeners.iterator();
								while (iterator.hasNext()) {
									Loadable loadable = (Loadable) iterator.next();
									loadable.load();
								}
							}
						});
				}
			}.start();
		}
	}

	@Override
	public final void onStart() {
		
	}

	@Override
	public final void onResume() {
		
	}

	@Override
	public final void onPause() {
		
	}

	/**
	 * Stores the sort order in private preferences ("local_prefer" / "local_prefer_sort") each
	 * time the model stops.
	 */
	@Override
	public final void onStop() {
		SharedPreferences sp = AppContext.context.getSharedPreferences("local_prefer", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("local_prefer_sort", sortOrder);
		editor.apply();
	}

	@Override
	public final void onDestroy() {
		// Unregistering stops later broadcasts from starting reloads on this model.
		if (receiver != null) {
			LocalBroadcastManager.getInstance(AppContext.appContext).unregisterReceiver(receiver);
		}
	}

	/**
	 * Runs the query on the caller's thread. Each query kind uses a fixed id/size pair: album
	 * 1/2, artist 2/3, folder 3/4.
	 */
	public final ArrayList getAlbumSongs(AlbumItem albumItem) {
		// sortOrder is read once, so the query uses the order in effect at call time.
		int i = sortOrder;
		ExtendedItemEvent itemEvent = new ExtendedItemEvent();
		itemEvent.name = albumItem.albumName;
		itemEvent.id = 1;
		itemEvent.url = albumItem.albumId;
		itemEvent.size = 2;
		MediaSource mediaSource = MediaSourceManager.getInstance().getSolution();
		return mediaSource.getSongs(AppContext.context, i, itemEvent);
	}

	public final ArrayList getFolderSongs(FolderItem folderItme) {
		int i = sortOrder;
		ExtendedItemEvent itemEvent = new ExtendedItemEvent();
		// For folders the url is the folder path, not a numeric id.
		itemEvent.name = folderItme.folderName;
		itemEvent.id = 3;
		itemEvent.url = folderItme.folderPath;
		itemEvent.size = 4;
		MediaSource mediaSource = MediaSourceManager.getInstance().getSolution();
		return mediaSource.getSongs(AppContext.context, i, itemEvent);
	}

	public final ArrayList getArtistSongs(ArtistItem artistItem) {
		int i = sortOrder;
		ExtendedItemEvent itemEvent = new ExtendedItemEvent();
		itemEvent.name = artistItem.artistName;
		itemEvent.id = 2;
		// The url carries artistId, as albumId does for albums.
		itemEvent.url = artistItem.artistId;
		itemEvent.size = 3;
		MediaSource mediaSource = MediaSourceManager.getInstance().getSolution();
		return mediaSource.getSongs(AppContext.context, i, itemEvent);
	}

	/**
	 * Maps four local broadcast actions onto model reloads; any other action is ignored.
	 */
	public static final class LocalBroadcastReceiver extends BroadcastReceiver {
		final LocalModel model;

		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Sent by clearNewFlag after a row changes.
			if (action.equals("ACTION_DB_DATA_CHANGED")) {
				model.reload();
			} else if (action.equals("ACTION_SORT_CHANGED")) {
				// Sort change: after sortListeners are walked, only songs and filtered songs
				// reload; albums, artists and folders keep their order.
				Iterator iterator = model.sortListeners.iterator();
				while (iterator.hasNext()) {
					iterator.next();
				}
				model.loadSongs();
				model.loadFilteredSongs();
			} else if (action.equals("ACTION_PLAY_HISTORY_UPDATED")) {
				model.loadPlayHistory();
			} else if (action.equals("ACTION_DB_SOLUTION_CHANGED")) {
				// A new media source needs every list rebuilt, and an album artwork update is
				// scheduled as well.
				model.reload();
				AlbumHqUpdater albumHqUpdater = AlbumHqUpdater.getInstance();
				albumHqUpdater.scheduleUpdate();
			}
		}

		public LocalBroadcastReceiver(LocalModel model) {
			this.model = model;
		}
	}
}
