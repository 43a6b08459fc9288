/*
 * Lets the user tick songs in a list and act on them together: tapping a row toggles its selection
 * instead of playing it, and a bottom bar offers select all, add to and, on the local all-songs
 * list, delete. Selection is kept in two places that must agree: selectedItems holds the chosen
 * MusicItem objects, and checkedStates holds one flag per list position that SongManageAdapter
 * draws from. The "id" argument picks the mode: empty shows every song from the model, and
 * non-empty loads the list from PlaylistStore for that folder path and changes the title and add
 * label. Actions reach the rest of the app as event bus posts.
 */
package com.bribeza.music.view.mine;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tool.android.AppContext;
import com.tool.theme.Theme;
import com.tool.theme.ThemeManager;
import com.tool.theme.ThemeName;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.framework.widget.EmptyView;
import com.bribeza.framework.widget.dialog.AlertDialogBuilder;
import com.bribeza.framework.widget.dialog.ButtonClickListener;
import com.bribeza.framework.widget.dialog.DialogHost;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.PlaylistStore;
import com.bribeza.music.model.library.store.LocalMusicDataSource;
import com.bribeza.music.model.library.store.MediaSourceManager;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.network.event.ErrorEvent;
import com.bribeza.music.network.event.ListRefreshEvent;
import com.bribeza.music.network.event.SongListSelectionEvent;
import com.bribeza.music.popup.YoloToast;
import com.bribeza.music.view.NaviBarHost;
import com.bribeza.music.view.StatusBarHolder;
import com.bribeza.music.view.mine.display.SongDisplay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SongManageFragment extends BaseSongFragment implements View.OnClickListener,
		StatusBarHolder, NaviBarHost {
	/**
	 * Set once loadOnce has run its base load, so later calls return at once.
	 */
	protected boolean initialized;
	/**
	 * The add-to and delete labels; refreshBottomBar recolors both alike.
	 */
	protected TextView[] textViews;
	/**
	 * Filled by applyTheme: index 0 is the color while nothing is selected, index 1 once something
	 * is.
	 */
	protected int[] textColors;
	protected ImageView[] iconViews;
	/**
	 * Indexed [icon][state]: the first index follows iconViews (0 add-to, 1 delete), the second is
	 * 0 for no selection and 1 for some.
	 */
	protected Drawable[][] iconDrawables;
	
	/**
	 * Holds the chosen items themselves, so contains and remove match by the items' equals, not by
	 * list position.
	 */
	protected List selectedItems = new LinkedList();
	/**
	 * One flag per songList position, read by SongManageAdapter; null while the list is empty, and
	 * rebuilt when the list changes so its length follows songList.
	 */
	protected boolean[] checkedStates;
	
	private static final String TAG = SongManageFragment.class.getSimpleName();
	
    @Override
	protected final View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_song_manage, null);
		
		// Fills textViews and iconViews, which refreshBottomBar loops over.
		setupBottomBar(view);
        
		listView = (ListView) view.findViewById(R.id.list);
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        
        sideSelector = (SideSelector) view.findViewById(R.id.selector);
        sideSelector.attachListView(listView);
        sideSelector.setAdapter(adapter);
        sideSelector.setSelectorListener(this);
        
        // The side letter index is wired to the list but kept hidden on this screen.
        sideSelector.setVisibility(View.GONE);
        
        return view;
	}
    
    protected void setupBottomBar(View rootView) {
        // The stub gets the manage layout before inflate, which swaps the stub for that layout and
        // returns its root.
        final ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.manage_bottom_viewstub);
        viewStub.setLayoutResource(R.layout.manage_song_bottom);
        final View bottomBar = viewStub.inflate();

		CheckBox selectAllBtn = (CheckBox) bottomBar.findViewById(R.id.manage_select_all);
    	selectAllBtn.setOnClickListener(this);
        
        // Delete is offered only when the active source is the local library and "id" is empty,
        // that is, on the all-songs list; otherwise its container is hidden and gets no listener.
        if ((MediaSourceManager.getInstance().getSolution() instanceof LocalMusicDataSource)
        		&& StringUtils.isEmpty(getArguments().getString("id"))) {
        	bottomBar.findViewById(R.id.manage_delete_container).setOnClickListener(this);
        } else {
        	bottomBar.findViewById(R.id.manage_delete_container).setVisibility(View.GONE);
        }
        
    	bottomBar.findViewById(R.id.manage_add_to_container).setOnClickListener(this);
    	
    	TextView addTo = (TextView) bottomBar
    			.findViewById(R.id.manage_add_to_btn);
    	// A non-empty "id" replaces the add-to label with the fixed text below; otherwise the
    	// layout's own text stays.
    	if (StringUtils.isNotEmpty(getArguments().getString("id"))) {
    		addTo.setText("添加");
    	}
    	
		textViews = new TextView[] {
				addTo,
				(TextView) bottomBar.findViewById(R.id.manage_delete_btn) };
		
		// Order must match the first index of iconDrawables: 0 is add-to, 1 is delete.
		iconViews = new ImageView[] {
				(ImageView) bottomBar.findViewById(R.id.manage_add_to_img),
		        (ImageView) bottomBar.findViewById(R.id.manage_delete_img) };
		
		// Every slot stays null until applyIconDrawables runs from applyTheme.
		iconDrawables = new Drawable[2][2];
    }

	@Override
	public final void attachNaviBar(View view) {
		((ImageView) view.findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				EventBusHelper.postEvent(new ErrorEvent());
			}
		});
		TextView title = (TextView) view.findViewById(R.id.local_secondary_title);
		// Clears any click listener the title already had.
		title.setOnClickListener(null);
		// Empty "id" gives the manage title; a folder path gives the other fixed title.
		if (StringUtils.isEmpty(getArguments().getString("id"))) {
			title.setText("Manage");
		} else {
			title.setText("添加歌曲");
		}
	}
    
	@Override
	public final void applyTheme(Theme theme) {
		super.applyTheme(theme);

		AppContext.checkInitialized();
		Theme currentTheme = ThemeManager.getInstance().getCurrentTheme();
		
		View bottomBar = rootView.findViewById(R.id.manage_bottom_bar);
		AppContext.checkInitialized();
		bottomBar.setBackgroundColor(ThemeManager.getInstance().getCurrentTheme().getColor(
				-526683143));
		
		CheckBox selectAll = (CheckBox) rootView.findViewById(R.id.manage_select_all);
    	selectAll.setButtonDrawable(currentTheme.getName().equals(ThemeName.white.name())
				? R.drawable.music_checkbox_white
				: R.drawable.music_checkbox_base);
    	selectAll.setTextColor(currentTheme.getColor(-1058461142));
		
		// Index 0 matches the select-all text color and is used while nothing is selected; index 1
		// is used once something is.
		textColors = new int[] { currentTheme.getColor(-1058461142),
				currentTheme.getColor(-2004337058) };
		
		// Icons and colors must both be loaded before refreshBottomBar reads them, so it runs
		// last.
		applyIconDrawables();
		
		refreshBottomBar();
	}
	
	/**
	 * Loads the four icons into the [icon][state] layout that refreshBottomBar reads.
	 */
	protected void applyIconDrawables() {
		AppContext.checkInitialized();
		Theme currentTheme = ThemeManager.getInstance().getCurrentTheme();
		iconDrawables[0][0] = currentTheme.getDrawable(546982497, -1, -1);
		iconDrawables[0][1] = currentTheme.getDrawable(787729610, -1, -1);
		iconDrawables[1][0] = currentTheme.getDrawable(747337403, -1, -1);
		iconDrawables[1][1] = currentTheme.getDrawable(727547608, -1, -1);
	}

	@Override
	public final void playSongAt(View view, int position) {
		// Whether the song is selected decides the direction, and the check box follows it.
		ListRowHolder viewHolder = (ListRowHolder)view.getTag();
		
		// The row is looked up in songList by position, but selection is tracked by item.
		MusicItem item = (MusicItem)songList.get(position);
		boolean currentState = selectedItems.contains(item);
		if (!currentState) {
			viewHolder.checkBox.setChecked(true);
			selectedItems.add(item);
		} else {
			viewHolder.checkBox.setChecked(false);
			selectedItems.remove(item);
		}
		
		// The flag is written only when the array covers this position, as the adapter reads it
		// there.
		if (checkedStates != null && checkedStates.length > position) {
			checkedStates[position] = !currentState;
		}
		
		refreshBottomBar();
	}
	
	@Override
	protected ArrayList getSongList() {
		// Empty "id" means the full song list from the model; otherwise it is a folder path, and
		// prepareSongList runs before the store is asked for that folder's list.
		String folderPath = getArguments().getString("id");
		// ALL SONG LIST
		if (StringUtils.isEmpty(folderPath)) {
			return getModel().songs;
		} else {
			prepareSongList();
			return PlaylistStore.getAlbumsByFolder(folderPath);
		}
	}

	@Override
	protected final ItemActionProvider createItemHelper() {
		return SongDisplay.getInstance();
	}

	@Override
	protected final void registerModel() {
		// unregisterModel removes this same listener, so the two must stay paired.
		getModel().addSongsListener(this);
	}

	@Override
	protected final void unregisterModel() {
		getModel().removeSongsListener(this);
	}

	@Override
	protected final SongListAdapter createAdapter() {
		return new SongManageAdapter(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.manage_select_all) {
			StatsReporter.reportMineClick("mng_sel_all");
			CheckBox checkBox = (CheckBox)v;
			// A CompoundButton toggles before its click listener runs, so isChecked already gives
			// the new state.
			boolean checked = checkBox.isChecked();
			if (checked) {
				selectedItems.clear();
				// Clearing first means items already selected are not listed twice after adding
				// every songList item.
				selectedItems.addAll(songList);
				
				if (checkedStates != null) {
					Arrays.fill(checkedStates, true);
				}
			} else {
				selectedItems.clear();
				
				if (checkedStates != null) {
					Arrays.fill(checkedStates, false);
				}
			}
			
			// Redraws visible rows so SongManageAdapter rereads checkedStates.
			listView.invalidateViews();
			
			refreshBottomBar();
		} else if (v.getId() == R.id.manage_delete_container) {
			StatsReporter.reportMineClick("mng_del");
			if (selectedItems.isEmpty()) {
				YoloToast.makeText(getActivity(), "You have select none", Toast.LENGTH_SHORT).toast.show();
				return;
			}
			
	        // Deletion waits for confirmation; cancel has no listener, so the selection stays as
	        // it was.
	        final AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
	        builder.setTitle(R.string.manage_delete_dialog_title);
	        builder.setPositiveButton(android.R.string.ok, new ButtonClickListener() {
	            @Override
	            public void onClick(final DialogHost dialog) {
	            	// The event gets a new list copied from the selection, so clearing
	            	// selectedItems below leaves the posted items intact.
	            	EventBusHelper.postEvent(new ListRefreshEvent(
							1, new ArrayList(selectedItems)));
					// Positions shift after removal, so checkedStates is rebuilt at the new size
					// with every flag false, matching the cleared selection.
					songList.removeAll(selectedItems);
					adapter.notifyDataSetChanged();
					
	            	if (songList == null || songList.isEmpty()) {
	            		checkedStates = null;
	            	} else {
	            		checkedStates = new boolean[songList.size()];
	            	}
	            	selectedItems.clear();
	            	refreshBottomBar();
	            }
	        });
	        
	        final String formatMessage = getActivity().getResources().getString(
	        		R.string.manage_delete_dialog_msg);
	        // The format is filled with the selection count when the dialog is built; for example,
	        // 3 ticked songs put 3 into the message.
	        final String message = String.format(formatMessage, selectedItems.size());
	        builder.message = message;
	        builder.setNegativeButton(android.R.string.cancel, null);
	        builder.createDialog().dialog.show();
		} else if (v.getId() == R.id.manage_add_to_container) {
			if (selectedItems.isEmpty()) {
				YoloToast.makeText(getActivity(), "You have select none", Toast.LENGTH_SHORT).toast.show();
				return;
			}
			
			StatsReporter.reportMineClick("pl_add_to_multi");
			SongListSelectionEvent event = new SongListSelectionEvent(selectedItems);
			// The "id" argument travels as the event label, so handlers can tell the all-songs
			// list from a folder target.
			event.label = getArguments().getString("id");
			EventBusHelper.postEvent(event);
		}
	}

	@Override
	protected final boolean isSelectionEnabled() {
		return false;
	}

	@Override
	protected final boolean isSongListSource() {
		return StringUtils.isEmpty(getArguments().getString("id"));
	}
	
	@Override
	protected final void loadOnce() {
		// The base load runs once per fragment instance; the flag is set only after super.loadOnce
		// returns.
		if (initialized) return;

		super.loadOnce();
		initialized = true;

        // Sizes checkedStates to the loaded list with every flag false; a null or empty list
        // leaves it null.
        if (songList == null || songList.isEmpty()) {
            checkedStates = null;
        } else {
            checkedStates = new boolean[songList.size()];
        }
	}
	
	@Override
	protected void updateSongCount() {
		super.updateSongCount();
		// Each reload may bring a new list, so the check flags are rebuilt to follow it.
		syncCheckedStates();
	}
	
	/**
	 * Rebuilds checkedStates at songList's size and ticks each position whose item is still
	 * selected, so selection follows items across reloads. For example, with list A, B, C and B
	 * selected, a reload to C, B gives flags false, true.
	 */
	private void syncCheckedStates() {
		int size = songList == null ? 0 : songList.size();
		checkedStates = size == 0 ? null : new boolean[size];
		for (int i = 0; i < size; i++) {
			checkedStates[i] = selectedItems.contains(songList.get(i));
		}
		// Redraws rows so the adapter reads the new array.
		listView.invalidateViews();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		ManageDestroyEvent event = new ManageDestroyEvent();
		EventBusHelper.postEvent(event);
	}

    @Override
    protected final void updateEmptyState() {
        // Only folder mode (non-empty "id") drives the empty view here; the all-songs list returns
        // without showing or refreshing anything.
        if (!StringUtils.isNotEmpty(getArguments().getString("id"))) {
            return;
        }
        if (songList == null || songList.size() == 0) {
            showEmptyState();
        } else {
            refreshList();
        }
    }

    @Override
    protected final void initEmptyView() {
        // Inflating with a parent attaches the layout and returns that parent, so the lookup
        // searches from rootView.
        View container = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, (ViewGroup) rootView);
        emptyView = (EmptyView) container.findViewById(R.id.empty_view);
        ((TextView) emptyView.findViewById(R.id.title)).setText(R.string.playlist_full_title);
        ((TextView) emptyView.findViewById(R.id.description)).setText(R.string.playlist_full_description);
        // The refresh button is hidden, so the empty view shows only its title and description.
        emptyView.findViewById(R.id.btn_refresh).setVisibility(View.GONE);
    }

    @Override
	public final String getPageKey() {
		return "fmanagesong";
	}
	
	/**
	 * Colors every label and sets every icon from one test: textColors[0] and state 0 icons while
	 * selectedItems is empty, index 1 otherwise. It needs setupBottomBar and applyTheme to have
	 * run first, since it reads textViews, iconViews, textColors and iconDrawables.
	 */
	protected final void refreshBottomBar() {
		for (TextView textView: textViews) {
			textView.setTextColor(selectedItems.isEmpty()
					? textColors[0]
					: textColors[1]);	
		}
		
		for (int i = 0; i < iconViews.length; i++) {
			iconViews[i].setImageDrawable(selectedItems.isEmpty()
					? iconDrawables[i][0]
					: iconDrawables[i][1]);
		}
	}
}
