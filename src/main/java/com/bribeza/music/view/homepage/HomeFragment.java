/*
 * Home "mine" tab with shortcut blocks (all songs, downloads, new additions, music library) above
 * an expandable playlist list. The list is backed by listItems through HomepagePlaylistAdapter.
 * Counts and covers come from LocalModel, PlaylistStore and DownloadManager, reached through the
 * MainActivity controller. Five Loadable adapters are registered in onResume and removed in
 * onPause, and they call back into the update methods whenever those models change. Clicks are
 * reported to stats and then posted as event-bus events. Theme colors are applied when the view is
 * created and again on every theme change while the view exists.
 */
package com.bribeza.music.view.homepage;

import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tool.theme.Theme;
import com.tool.theme.ThemeListener;
import com.tool.theme.ThemeManager;
import com.tool.theme.ThemeName;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.FileUtils;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.analytics.SessionTracker;
import com.bribeza.download.DownloadTask;
import com.bribeza.remoteconfig.RemoteConfigLoader;
import com.bribeza.framework.widget.GradientImageView;
import com.bribeza.framework.widget.SmartDrawer;
import com.bribeza.framework.widget.bounce.BounceFrameLayout;
import com.bribeza.music.MainActivity;
import com.bribeza.music.MainController;
import com.bribeza.music.network.event.FavoritesEvent;
import com.bribeza.music.network.event.PlaylistOperationEvent;
import com.bribeza.music.network.event.ShowNewAddEvent;
import com.bribeza.music.network.event.HistoryEvent;
import com.bribeza.music.network.event.OpenHotMusicEvent;
import com.bribeza.music.network.event.ShowAllSongsEvent;
import com.bribeza.music.network.event.SortEvent;
import com.bribeza.music.network.event.TabEvent;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.DownloadManager;
import com.bribeza.music.model.Loadable;
import com.bribeza.music.model.LocalModel;
import com.bribeza.music.model.PlaylistStore;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.model.playlist.PlaylistItem;
import com.bribeza.music.view.mine.ListRowHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class HomeFragment extends Fragment implements View.OnClickListener, ThemeListener {

    /**
     * Inflated header layout. onThemeChanged finds every view it recolors through this field.
     */
    View rootView;
    /**
     * Created lazily by getPlaylistHeaderView.
     */
    private View playlistHeader;

    @SuppressWarnings("rawtypes")
    List listItems;
    HomepagePlaylistAdapter adapter;
    ExpandableListView expandableList;

    // Gradient Icon
    private GradientImageView musicLibraryIcon;
    private GradientImageView  recentAddIcon;
    private GradientImageView  downloadIcon;

    // All Songs
    private PlaylistItem allSongsItem;
    private View         allSongsBlock;
    TextView       allSongsNum;

    // Recent play
    private PlaylistItem recentItem;

    /**
     * Weak reference to the row drawer that is open now, if any, so a removed row can still be
     * garbage collected. It starts empty.
     */
    private WeakReference drawerRef = new WeakReference(null);

    // Download management
    View downloadBlock;
    TextView downloadingTitle;
    TextView downloadingNum;

    View musicLibraryBlock;

    // New add
    TextView newAddNum;

    /**
     * The five Loadable fields each forward to a single method: songs to updateAllSongsCount,
     * playlist to updateSongsCover, favorite to updateNewAddCount, history to updateRecentCover,
     * and download to populateList.
     */
    Loadable songsListener = new AllSongsCountLoadable(this);

    Loadable playlistListener = new SongsCoverLoadable(this);

    Loadable favoriteListener = new NewAddCountLoadable(this);

    Loadable historyListener = new RecentCoverLoadable(this);

    Loadable downloadListener = new PopulateLoadable(this);

    static void openPlaylist(PlaylistItem playlistItem) {
        StatsReporter.reportMineClick("pl_enter");
        // The operation code 1 and the chosen item are passed as they are to the event's receiver.
        EventBusHelper.postEvent(new PlaylistOperationEvent(1, playlistItem));
    }

    /**
     * Inflated without a parent. The title color is read from the theme once, here, and the right
     * button opens the create-playlist dialog.
     */
    static View createPlaylistHeader(HomeFragment fragment) {
        View header = LayoutInflater.from(AppContext.context).inflate(R.layout.layout_hp_playlist_header, null);
        com.tool.android.AppContext.checkInitialized();
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        ((TextView) header.findViewById(R.id.hp_playlist_header_title)).setTextColor(theme.getColor(-1229778229));
        header.findViewById(R.id.hp_playlist_right_btn).setOnClickListener(new PlaylistHeaderClickListener(fragment));
        return header;
    }

    /**
     * The playlist group's header, built on first use and kept for the life of the fragment.
     */
    final View getPlaylistHeaderView() {
        if (this.playlistHeader == null) {
            this.playlistHeader = createPlaylistHeader(this);
        }
        return this.playlistHeader;
    }

    static void openFavorites() {
        StatsReporter.reportMineEvent("favorite");
        EventBusHelper.postEvent(new FavoritesEvent());
    }

    static void openPlayHistory() {
        StatsReporter.reportMineEvent("p_his");
        EventBusHelper.postEvent(new HistoryEvent());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Covers a fragment that is already visible when it is created. Later visibility changes
        // are reported by setUserVisibleHint.
        if (getUserVisibleHint())
            StatsReporter.reportViewShow("hphome");
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser)
            StatsReporter.reportViewShow("hphome");
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    @SuppressWarnings("deprecation")
	public final View onCreateView(LayoutInflater paramLayoutInflater,
            ViewGroup paramViewGroup, Bundle paramBundle) {
        SessionTracker.idleHook();
        rootView = LayoutInflater.from(getActivity()).inflate(
                R.layout.new_mine, null);

        LinearLayout.LayoutParams layoutParams;

        allSongsBlock = rootView.findViewById(R.id.all_songs_block);

        downloadIcon = (GradientImageView)rootView.findViewById(R.id.main_download_icon);
        recentAddIcon = (GradientImageView)rootView.findViewById(R.id.main_recentadd_icon);
        musicLibraryIcon = (GradientImageView)rootView.findViewById(R.id.main_music_library_icon);
        
        // all songs block
        rootView.findViewById(R.id.all_songs_block).setOnClickListener(this);
        allSongsNum = (TextView) rootView.findViewById(R.id.all_songs_block_num);
        
        // download block
        downloadBlock = rootView.findViewById(R.id.download_block);
        downloadBlock.setOnClickListener(this);
        downloadingTitle = (TextView) rootView.findViewById(R.id.downloading_block_title);
        downloadingNum = (TextView) rootView.findViewById(R.id.downloading_block_num);
 
        // new add block
        rootView.findViewById(R.id.newadd_block).setOnClickListener(this);
        newAddNum = (TextView) rootView.findViewById(R.id.newadd_block_num);
        
        // music library
        musicLibraryBlock = rootView.findViewById(R.id.music_library);
        musicLibraryBlock.setOnClickListener(this);
        
        // Must run after the download, title, count and library views are looked up, because it
        // changes their text, visibility and listeners.
        setHeaderMode(RemoteConfigLoader.isGoogleHomeUrl());
        
        // set list
        expandableList = new ExpandableListView(getActivity());
        expandableList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Both -1 values are MATCH_PARENT, so the list fills the bounce layout.
        layoutParams = new LinearLayout.LayoutParams(-1, -1);
        expandableList.setLayoutParams(layoutParams);
        // The bottom padding is the mini control bar height plus 15 px. With clipToPadding off,
        // rows scroll under the bar, yet the last row can still scroll clear of it.
        expandableList.setPadding(0, 0, 0, AppContext.getResources().getDimensionPixelOffset(R.dimen.mini_controlbar_height) + 15);
        expandableList.setClipToPadding(false);
        expandableList.setGroupIndicator(null);
        // The adapter must exist before populateList, which calls notifyDataSetChanged on it.
        this.adapter = new HomepagePlaylistAdapter(this, (byte) 0);
        expandableList.setAdapter(this.adapter);
        expandableList.setDivider(null);
        expandableList.setDividerHeight(0);
        // The color has zero alpha, so pressed rows show no selector highlight.
        expandableList.setSelector(new ColorDrawable(0xffffff));
        SessionTracker.idleHook();
        populateList();
        SessionTracker.idleHook();
        com.tool.android.AppContext.checkInitialized();
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        // Applies the current theme once, then registers for later changes. onDestroyView removes
        // the listener again.
        onThemeChanged(theme);
        com.tool.android.AppContext.checkInitialized();
        ThemeManager.getInstance().addListener(this);
        // The returned view is the bounce wrapper around the list, not rootView.
        BounceFrameLayout localBounceFrameLayout = new com.bribeza.framework.widget.bounce.BounceFrameLayout(getActivity());
        localBounceFrameLayout.addView(expandableList);
        return localBounceFrameLayout;
    }

    @Override
    public final void onDestroyView() {
        com.tool.android.AppContext.checkInitialized();
        ThemeManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    /**
     * Null when the fragment is detached. Otherwise the activity is assumed to be a MainActivity.
     */
    private MainController getMainHost() {
        MainActivity activity = (MainActivity)getActivity();
        return activity != null ? activity.getDelegate() : null;
    }

    /**
     * Rebuilds the row list each time. The all-songs and recent items are created only on the
     * first call and reused after that; their counts are refreshed later by updateSongsCover and
     * updateRecentCover.
     */
    final void populateList() {
        this.listItems = new ArrayList();
        if (this.allSongsItem == null) {
            this.allSongsItem = PlaylistStore.favoritePlaylistItem();
            // The initial count is the favorites cursor's row count, or 0 when the query returns
            // null. The cursor is closed right away.
            Cursor cursor = MusicDao.queryFavoriteSongs();
            int count = 0;
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
            this.allSongsItem.songsCount = count;
        }
        this.listItems.add(this.allSongsItem);
        if (this.recentItem == null) {
            this.recentItem = PlaylistStore.playMostPlaylistItem();
            int historyCount = 0;
            // A null play history counts as 0.
            if (this.getLocalModel().playHistory != null) {
            	historyCount = this.getLocalModel().playHistory.size();
            }
            this.recentItem.songsCount = historyCount;
        }
        this.listItems.add(this.recentItem);
        this.getPlaylistModel();
        List localPlaylistItems = PlaylistStore.getAllPlaylists();
        if (localPlaylistItems != null && !localPlaylistItems.isEmpty()) {
            this.listItems.addAll(localPlaylistItems);
        }
        // A fresh "new playlist" entry is always appended last.
        PlaylistItem newPlaylistItem = PlaylistStore.createNewPlaylistItem();
        this.listItems.add(newPlaylistItem);
        if (this.listItems != null) {
            this.adapter.notifyDataSetChanged();
        }
        SessionTracker.idleHook();
    }

    /**
     * True turns the download block into a theme shortcut that posts TabEvent(2), hides the count,
     * and hides the music library block. False restores the download title, the count, this
     * fragment as click handler, and the library block.
     */
    private void setHeaderMode(boolean isGoogleHomeUrl) {
        if (isGoogleHomeUrl) {
        	downloadingTitle.setText(R.string.theme);
        	downloadingNum.setVisibility(View.GONE);
        	musicLibraryBlock.setVisibility(View.GONE);
        	downloadBlock.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				EventBusHelper.postEvent(new TabEvent(2));
    			}
    		});
        } else {
        	downloadingTitle.setText(R.string.download_title);
        	downloadingNum.setVisibility(View.VISIBLE);
        	downloadBlock.setOnClickListener(this);
        	musicLibraryBlock.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Forces the download header mode back, whatever the remote config said at creation, and then
     * redraws the list.
     */
    public final void refreshAdapter() {
    	setHeaderMode(false);
    	adapter.notifyDataSetChanged();
    }

    /**
     * Each model getter goes through the host controller's logStack and returns null when
     * detached.
     */
    private LocalModel getLocalModel() {
        return this.getMainHost() != null ? this.getMainHost().logStack().getLocalModel() : null;
    }

    final PlaylistStore getPlaylistModel() {
        return this.getMainHost() != null ? this.getMainHost().logStack().playlistStore : null;
    }

    private DownloadManager getDownloadModel() {
        return this.getMainHost() != null ? this.getMainHost().logStack().getDownloadManager() : null;
    }

    /**
     * The update calls run first, so counts and covers are current even if no model event fires.
     * The listeners registered after them keep the values fresh until onPause.
     */
    @Override
    public final void onResume() {
        super.onResume();
        updateAllSongsCount();
        updateSongsCover();
        updateDownloadingCount();
        updateNewAddCount();
        updateRecentCover();
        this.getLocalModel().addSongsListener(this.songsListener);
        this.getLocalModel().addFavoritesListener(this.playlistListener);
        LocalModel recentModel = this.getLocalModel();
        Loadable recentlyAddedListener = this.favoriteListener;
        // The recently-added and play-history lists are changed directly. The contains check
        // prevents a second registration when onResume runs again without a matching onPause.
        if (recentlyAddedListener != null && !recentModel.recentlyAddedListeners.contains(recentlyAddedListener)) {
            recentModel.recentlyAddedListeners.add(recentlyAddedListener);
        }
        LocalModel historyModel = this.getLocalModel();
        Loadable playHistoryListener = this.historyListener;
        if (playHistoryListener != null && !historyModel.playHistoryListeners.contains(playHistoryListener)) {
            historyModel.playHistoryListeners.add(playHistoryListener);
        }
        this.getPlaylistModel().addListener(this.downloadListener);
    }

    /**
     * Mirrors onResume, so no listener outlives the visible fragment.
     */
    @Override
    public final void onPause() {
        super.onPause();
        this.getLocalModel().removeSongsListener(this.songsListener);
        this.getLocalModel().removeFavoritesListener(this.playlistListener);
        LocalModel recentModel = this.getLocalModel();
        Loadable recentlyAddedListener = this.favoriteListener;
        if (recentlyAddedListener != null && recentModel.recentlyAddedListeners.contains(recentlyAddedListener)) {
            recentModel.recentlyAddedListeners.remove(recentlyAddedListener);
        }
        LocalModel historyModel = this.getLocalModel();
        Loadable playHistoryListener = this.historyListener;
        if (playHistoryListener != null && historyModel.playHistoryListeners.contains(playHistoryListener)) {
            historyModel.playHistoryListeners.remove(playHistoryListener);
        }
        this.getPlaylistModel().removeListener(this.downloadListener);
    }

    /**
     * The count is the favorites size. The cover is the album art of the first item whose art path
     * is non-empty and exists on disk. Example: [A with no art, B whose art file is gone, C with a
     * valid file] gives artPath = C's art and count 3. When no item qualifies, artPath stays null.
     */
    final void updateSongsCover() {
        List songList = this.getLocalModel().getFavorites();
        // Cleared first, so a list that no longer has a usable cover shows none.
        this.allSongsItem.artPath = null;
        int count = 0;
        if (songList != null) {
            count = songList.size();
            Iterator iterator = songList.iterator();
            MusicItem musicItem;
            do {
                if (!iterator.hasNext()) {
                    this.allSongsItem.songsCount = count;
                    // invalidateViews redraws the visible rows without rebuilding the adapter
                    // data.
                    this.expandableList.invalidateViews();
                    return;
                }
                musicItem = (MusicItem)iterator.next();
            } while (musicItem == null || !StringUtils.isNotEmpty(musicItem.getAlbumArt()) || !FileUtils.fileExists(musicItem.getAlbumArt()));
            this.allSongsItem.artPath = musicItem.getAlbumArt();
        }
        this.allSongsItem.songsCount = count;
        this.expandableList.invalidateViews();
    }

    /**
     * Uses the plural resource with the count both as the quantity and as the format argument. For
     * example, 1 selects the "one" form and 0 the "other" form in English.
     */
    final void updateAllSongsCount() {
        int count = this.getLocalModel().songs.size();
        String numString = AppContext.getResources().getQuantityString(R.plurals.quantity_song_caps, count, count);
        this.allSongsNum.setText(numString);
    }

    /**
     * Shows the number of active tasks when it is not zero. Otherwise it shows the number of
     * completed tasks. When the download model is missing it shows an empty string. Example: 5
     * tasks with 2 of them in state 0 or 101 show the downloading plural for 2.
     */
    public final void updateDownloadingCount() {
        if (downloadingNum != null) {
            int downloading;
            DownloadManager downloadModel = this.getDownloadModel();
            Vector tasks;
            if (downloadModel != null && (tasks = downloadModel.getAllTasks()) != null) {
            	downloading = 0;
                Iterator downloadIterator = tasks.iterator();
                while (downloadIterator.hasNext()) {
                    DownloadTask downloadTask = (DownloadTask)downloadIterator.next();
                    // Null entries in the task vector are skipped, not counted.
                    if (downloadTask == null) continue;
                    byte state = downloadTask.getState();
                    // only tasks in state 0 or 101 are counted
                    if (state != 0 && state != 101) continue;
                    ++downloading;
                }
            } else {
                downloading = 0;
            }
            String downloadString = "";
            if (downloading != 0) {
                Resources resources = AppContext.getResources();
                int quantityId = R.plurals.quantity_downloading;
                Object[] arrayOfObject = new Object[1];
                arrayOfObject[0] = downloading;
				downloadString = resources.getQuantityString(quantityId, downloading, arrayOfObject);
            } else if ( this.getDownloadModel() != null) {
            	int downloadsize = this.getDownloadModel().getCompletedTasks().size();
                downloadString = AppContext.getResources().getQuantityString(R.plurals.quantity_song, downloadsize, downloadsize);        
            }
            downloadingNum.setText(downloadString);
        }
    }

    final void updateNewAddCount() {
        String songNum;
        ArrayList recentlyAdded = this.getLocalModel().recentlyAdded;  
        // A null list counts as 0 songs.
        int size = recentlyAdded != null ? recentlyAdded.size() : 0;
        songNum = AppContext.getResources().getQuantityString(R.plurals.quantity_song, size, size);
        this.newAddNum.setText(songNum);
    }

    /**
     * Same scan as updateSongsCover, applied to the play history and the recent item.
     */
    final void updateRecentCover() {
        ArrayList playHistory = this.getLocalModel().playHistory;
        this.recentItem.artPath = null;
        int count = 0;
        if (playHistory != null) {
            count = playHistory.size();
            Iterator iterator = playHistory.iterator();
            MusicItem musicItem;
            do {
                if (!iterator.hasNext()) {
                    this.recentItem.songsCount = count;
                    this.expandableList.invalidateViews();
                    return;
                }
                musicItem = (MusicItem)iterator.next();
            } while (musicItem == null || !StringUtils.isNotEmpty(musicItem.getAlbumArt()) || !FileUtils.fileExists(musicItem.getAlbumArt()));
            this.recentItem.artPath = musicItem.getAlbumArt();
        }
        this.recentItem.songsCount = count;
        this.expandableList.invalidateViews();
    }

    @Override
    public final void onClick(View view) {
        // In header mode the download block gets its own listener, so the download_block case here
        // runs only in the default mode.
        switch (view.getId()) {
            case R.id.all_songs_block:
                StatsReporter.reportMineEvent("all_songs_b");
                EventBusHelper.postEvent(new ShowAllSongsEvent());
                return;

            case R.id.download_block:
                StatsReporter.reportMineEvent("dl");
                EventBusHelper.postEvent(new SortEvent());
                return;

            case R.id.newadd_block:
            	StatsReporter.reportMineEvent("new_add");
                EventBusHelper.postEvent(new ShowNewAddEvent());
                return;

            case R.id.music_library:
                StatsReporter.reportMineEvent("musiclib");
                EventBusHelper.postEvent(new OpenHotMusicEvent());
                return;
            default:
                return;
        }
    }

    /**
     * Keeps at most one row drawer open. A different open drawer is collapsed first, then the
     * tapped one is toggled. It is remembered only if toggle returns true; otherwise the reference
     * is cleared.
     */
    protected final void bindDrawer(ListRowHolder holder) {
        if (this.drawerRef.get() != null) {
        	SmartDrawer drawer = (SmartDrawer)this.drawerRef.get();
            if (drawer != holder.drawer) {
                drawer.collapse();
            }
        }
        if (((SmartDrawer)holder.drawer).toggle()) {
            this.drawerRef = new WeakReference(holder.drawer);
            return;
        }
        this.drawerRef.clear();
    }

    @Override
    public final void onThemeChanged(Theme theme) {
        // Gradient Icon
    	int colorStart = theme.getColor(-1706256547);
    	int colorEnd = theme.getColor(643616814);
    	downloadIcon.setColors(colorStart, colorEnd);
    	recentAddIcon.setColors(colorStart, colorEnd);
    	musicLibraryIcon.setColors(colorStart, colorEnd);
        
        //All Songs
        String themeInfo = "theme changed: " + theme.getName() + " and set all song bg to " + theme.getDrawable(1250413365, -1, -1);
        // The drawable is requested from the theme a second time here; the one built for the log
        // string above is not reused.
        allSongsBlock.setBackgroundDrawable(theme.getDrawable(1250413365, -1, -1));
    	
    	// Divider
        int textRes = theme.getColor(1030992334);
        rootView.findViewById(R.id.new_mine_divider_1).setBackgroundColor(textRes);
        rootView.findViewById(R.id.new_mine_vertical_divider).setBackgroundColor(textRes);
        // Only the white theme takes the second divider color from the theme. Other themes use a
        // fixed translucent color.
        if (theme.getName().equals(ThemeName.white.name())) {
	        rootView.findViewById(R.id.new_mine_divider_2).setBackgroundColor(textRes);
        } else {
	    	int num2 = 0x1a000000;
	    	rootView.findViewById(R.id.new_mine_divider_2).setBackgroundColor(num2);
        }
    	
        // Download
    	int num = theme.getColor(-287481144);
    	((TextView) rootView.findViewById(R.id.downloading_block_title)).setTextColor(num);
    	
    	// New add
    	((TextView) rootView.findViewById(R.id.newadd_block_title)).setTextColor(num);
    	
    	// Music library
    	((TextView) rootView.findViewById(R.id.music_library_title)).setTextColor(num);
    	
    	num = theme.getColor(-1330560679);
    	((TextView) rootView.findViewById(R.id.downloading_block_num)).setTextColor(num);
    	((TextView) rootView.findViewById(R.id.newadd_block_num)).setTextColor(num);
    	((TextView) rootView.findViewById(R.id.music_library_newrelease)).setTextColor(num);
    	((TextView) rootView.findViewById(R.id.music_library_album)).setTextColor(num);
    	((TextView) rootView.findViewById(R.id.music_library_playlist)).setTextColor(num);
    	((TextView) rootView.findViewById(R.id.music_library_genre)).setTextColor(num);
    	
    	num = theme.getColor(-529768076);
    	rootView.findViewById(R.id.music_lib_desc_vdivider_1).setBackgroundColor(num);
    	rootView.findViewById(R.id.music_lib_desc_vdivider_2).setBackgroundColor(num);
    	rootView.findViewById(R.id.music_lib_desc_vdivider_3).setBackgroundColor(num);
    	
    	// Online tag
    	TextView online = (TextView) rootView.findViewById(R.id.mine_tag_online);
    	num = theme.getColor(1739558380);
    	online.setTextColor(num);
    	num = theme.getColor(-1388810560);
    	online.setBackgroundColor(num);

    	// Right arrow
    	((GradientImageView) rootView.findViewById(R.id.music_library_right_arrow)).setColor(theme.getColor(-1721771853));
    	
    	// Setting the adapter again makes the list recreate its rows, so they pick up the new
    	// theme colors.
    	expandableList.setAdapter(adapter);
    }

    /**
     * Static read of the current theme's gradient start color, for callers without a Theme object.
     */
    protected static int getPrimaryColor() {
        com.tool.android.AppContext.checkInitialized();
        return ThemeManager.getInstance().getCurrentTheme().getColor(-1706256547);
    }

    protected static int getAccentColor() {
        com.tool.android.AppContext.checkInitialized();
        return ThemeManager.getInstance().getCurrentTheme().getColor(643616814);
    }

}
