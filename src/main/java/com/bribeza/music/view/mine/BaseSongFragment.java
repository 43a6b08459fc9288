/*
 * Runs a list page through its lifecycle and keeps its view in step with the model. onResume
 * registers the subclass's model listener and loads the list. Each later model reload calls
 * load(), which pulls a fresh list from getSongList, redraws the adapter, runs the count hook and
 * swaps between the list and the empty view. Row callbacks come back through dispatchItemTag,
 * handleItemLongClick and playSongAt. Pausing, leaving the tab, scrolling or jumping to a letter
 * collapses the single open drawer.
 */
package com.bribeza.music.view.mine;

import android.animation.LayoutTransition;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bribeza.base.util.StringUtils;
import com.bribeza.framework.widget.EmptyView;
import com.bribeza.framework.widget.SmartDrawer;
import com.bribeza.music.MainActivity;
import com.bribeza.music.MainController;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.LocalModel;
import com.bribeza.music.model.Loadable;
import com.bribeza.music.model.PlaylistStore;
import com.bribeza.music.view.TabbedBaseFragment;
import com.bribeza.music.view.TitleProvider;
import com.tool.android.AppContext;
import com.tool.theme.Theme;
import com.tool.theme.ThemeManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A local list page: songs, albums, artists, folders or a playlist. The subclass names the list
 * (getSongList) and the model it listens to (registerModel); this class shows it with a
 * SongListAdapter, an A–Z SideSelector, an empty view and one open row drawer at a time.
 * The list is listened to and reloaded only while the page is resumed and its tab is active.
 */
public abstract class BaseSongFragment extends TabbedBaseFragment implements Loadable, TitleProvider,
        AbsListView.OnScrollListener, SideSelector.SelectorListener {
    /** The shown items, as getSongList returned them; SongListAdapter reads it on every call. */
    protected ArrayList songList;
    /**
     * Created once in createContentView; load() returns early while it is still null, so a model
     * callback that arrives before the view exists is skipped.
     */
    protected SongListAdapter adapter;
    protected ListView listView;
    /** The view the empty view replaces. */
    protected View contentView;
    /**
     * Given the adapter as its SectionIndexer, so the letters it draws are the adapter's sections.
     */
    protected SideSelector sideSelector;
    /**
     * Null until the first empty list inflates it, and stays null if the layout's empty id is not
     * a ViewStub.
     */
    protected EmptyView emptyView;
    /**
     * Starts true, so a page never placed in tabs loads on every resume; only onTabDeactivated
     * clears it.
     */
    private boolean tabActive = true;
    /**
     * The one expanded row drawer, held weakly so a recycled or detached row is not kept alive by
     * it; get() may return null at any time.
     */
    private WeakReference openDrawer = new WeakReference(null);

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_song_manage, null);
        listView = (ListView) view.findViewById(R.id.list);
        // Defaults to the list itself; a subclass that wraps the list can point this at the
        // wrapper, so the empty view swaps out the whole block.
        contentView = listView;
        if (this instanceof ListViewConfigurer) {
            // Header views must be added before the adapter is set.
            ((ListViewConfigurer) this).setupListView(inflater, listView);
        }
        // The adapter is built after the header views and before the side selector, which reads
        // its sections.
        adapter = createAdapter();
        listView.setAdapter(adapter);
        // Registered so that the start of a scroll can collapse the open drawer.
        listView.setOnScrollListener(this);
        sideSelector = (SideSelector) view.findViewById(R.id.selector);
        // The selector moves this list with setSelection when a letter is touched.
        sideSelector.attachListView(listView);
        sideSelector.setAdapter(adapter);
        sideSelector.setSelectorListener(this);
        // Lists kept in their own order have no A–Z index.
        sideSelector.setVisibility(supportsSorting() ? View.GONE : View.VISIBLE);
        return view;
    }

    protected SongListAdapter createAdapter() {
        return new SongListAdapter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening starts before the load, so a model reload that finishes while the page is
        // visible reaches load().
        registerModel();
        if (tabActive) {
            // A page whose tab is not active only registers here; onTabActivated loads it later.
            loadOnce();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Model callbacks stop while the page is hidden; the load on the next resume picks up
        // anything missed.
        unregisterModel();
        collapseOpenDrawer();
    }

    public final void onTabActivated() {
        tabActive = true;
        // Before resume nothing loads here; onResume does it, because tabActive is now true.
        if (isResumed()) {
            loadOnce();
        }
    }

    public final void onTabDeactivated() {
        // Only the flag changes; the model listener stays registered until onPause, so model
        // reloads still call load().
        tabActive = false;
        collapseOpenDrawer();
    }

    /**
     * Runs on every resume of an active page; a subclass may limit it to the first call.
     */
    protected void loadOnce() {
        load();
    }

    /**
     * Told by the model that its data was reloaded: takes the new list and redraws.
     */
    @Override
    public void load() {
        // The model may call back while the page is detached or before createContentView has run,
        // so both cases are ignored.
        if (!isAdded() || adapter == null) {
            return;
        }
        // songList is replaced, not merged; the adapter reads the new list on its next pass.
        songList = getSongList();
        adapter.notifyDataSetChanged();
        updateSongCount();
        updateEmptyState();
    }

    /**
     * Hook run after each reload, once songList holds the new list.
     */
    protected void updateSongCount() {
    }

    protected void updateEmptyState() {
        // A null list from getSongList counts as empty.
        if (songList == null || songList.isEmpty()) {
            showEmptyState();
        } else {
            refreshList();
        }
    }

    protected final void showEmptyState() {
        showEmptyView();
    }

    protected final void refreshList() {
        hideEmptyView();
        adapter.notifyDataSetChanged();
    }

    protected void showEmptyView() {
        if (emptyView == null) {
            // The empty view is built lazily, on the first empty list.
            initEmptyView();
        }
        // initEmptyView may leave it null; then only the list is hidden.
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
        (contentView != null ? contentView : listView).setVisibility(View.GONE);
    }

    protected void hideEmptyView() {
        (contentView != null ? contentView : listView).setVisibility(View.VISIBLE);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the layout's empty stub; the empty view has no action here, so its button is
     * hidden.
     */
    protected void initEmptyView() {
        View stub = rootView.findViewById(R.id.empty);
        // Once inflated, the stub is gone from the tree, so this branch runs at most once per root
        // view.
        if (stub instanceof ViewStub) {
            emptyView = (EmptyView) ((ViewStub) stub).inflate();
            AppContext.checkInitialized();
            emptyView.applyTheme(ThemeManager.getInstance().getCurrentTheme());
            emptyView.findViewById(R.id.btn_refresh).setVisibility(View.GONE);
        }
    }

    /**
     * Ensures the model's songs are being loaded before a list is derived from them.
     */
    protected void prepareSongList() {
        LocalModel model = getModel();
        // Does nothing when there is no host or the model's loaded flag is already set.
        if (model != null && !model.loaded) {
            model.loadSongs();
        }
    }

    /**
     * Row tap.
     */
    public abstract void playSongAt(View item, int position);

    /**
     * Row arrow tap; nothing by default.
     */
    void onItemTagAction(int position, ListRowHolder tag) {
    }

    /**
     * Opens or closes the row's drawer, inflating and binding it on first use, and collapses any
     * other open drawer first.
     */
    void dispatchItemTag(int position, ListRowHolder tag) {
        // Taps are ignored when the page declares no drawer layout.
        if (tag == null || !hasSmartDrawer()) {
            return;
        }
        // On first use the stub is swapped for the inflated drawer and the holder keeps the
        // result, so later taps skip this branch.
        if (tag.smartDrawerStub instanceof ViewStub) {
            ViewStub stub = (ViewStub) tag.smartDrawerStub;
            stub.setLayoutResource(getDrawerLayoutId());
            tag.smartDrawerStub = stub.inflate();
            AppContext.checkInitialized();
            tag.smartDrawerStub.setBackgroundColor(ThemeManager.getInstance().getCurrentTheme().getColor(1571093257));
        }
        // If the root of the drawer layout is not a SmartDrawer, the tap has no effect.
        if (!(tag.smartDrawerStub instanceof SmartDrawer)) {
            return;
        }
        SmartDrawer drawer = (SmartDrawer) tag.smartDrawerStub;
        // Bound on every tap, because row views are reused and the same drawer may now stand for
        // another position.
        bindDrawer(drawer, position);
        SmartDrawer open = (SmartDrawer) openDrawer.get();
        // Collapsing the other drawer first keeps at most one open.
        if (open != null && open != drawer) {
            open.collapse();
        }
        // A true result from toggle() makes this the remembered open drawer; false clears the
        // reference.
        openDrawer = new WeakReference(drawer.toggle() ? drawer : null);
    }

    private void collapseOpenDrawer() {
        SmartDrawer open = (SmartDrawer) openDrawer.get();
        if (open != null) {
            open.collapse();
        }
        // Cleared even when the drawer is already gone, so no stale reference survives.
        openDrawer = new WeakReference(null);
    }

    /**
     * Row long press; consumed only when the page allows it and onItemLongClick takes it.
     */
    final boolean handleItemLongClick(View view, int position) {
        // isSelectionEnabled is checked first, so onItemLongClick never runs on pages that turn
        // selection off.
        return isSelectionEnabled() && onItemLongClick(view, position);
    }

    protected boolean onItemLongClick(View view, int position) {
        return false;
    }

    protected boolean hasSmartDrawer() {
        // Subclasses turn drawers on by returning a layout id from getDrawerLayoutId; 0 means
        // none.
        return getDrawerLayoutId() != 0;
    }

    protected int getDrawerLayoutId() {
        return 0;
    }

    protected void bindDrawer(SmartDrawer drawer, int position) {
    }

    /**
     * Hides the indicator; a page that shows the playing song overrides this.
     */
    public void refreshPlayingIndicator(int position, View playingIndicator) {
        playingIndicator.setVisibility(View.GONE);
    }

    /**
     * True when the list is not ordered by its labels, so the adapter draws no letter headers.
     */
    protected boolean hasLocalData() {
        return false;
    }

    /**
     * True for lists kept in their own order, which get no A–Z index.
     */
    protected boolean supportsSorting() {
        return false;
    }

    protected boolean isSelectionEnabled() {
        return true;
    }

    protected boolean isCheckable() {
        return false;
    }

    protected boolean isMultiSelectEnabled() {
        return false;
    }

    protected boolean isShowingHeader() {
        return false;
    }

    protected boolean isSongListSource() {
        return false;
    }

    protected abstract ItemActionProvider createItemHelper();

    protected abstract ArrayList getSongList();

    protected abstract void registerModel();

    protected abstract void unregisterModel();

    /**
     * Stats name of the page.
     */
    public abstract String getPageKey();

    @Override
    public String getTitle() {
        // The stats key also serves as the page title.
        return getPageKey();
    }

    protected final MainController getPlaybackHost() {
        MainActivity activity = (MainActivity) getActivity();
        // Null while the fragment has no activity, so the helpers below return null before attach
        // and after detach.
        return activity != null ? activity.getDelegate() : null;
    }

    protected final LocalModel getModel() {
        MainController host = getPlaybackHost();
        // Null when the host is gone; subclasses that call getModel() directly assume the page is
        // attached.
        return host != null ? host.logStack().getLocalModel() : null;
    }

    protected final PlaylistStore getPlaylistStore() {
        MainController host = getPlaybackHost();
        return host != null ? host.logStack().playlistStore : null;
    }

    /** Start colour of the drawer icons' gradient. */
    protected static int getGradientStart() {
        return getPrimaryColor();
    }

    /** End colour of the drawer icons' gradient. */
    protected static int getGradientEnd() {
        return getSecondaryColor();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        applyTheme(theme);
    }

    public void applyTheme(Theme theme) {
        // Here only the index letters follow the theme.
        sideSelector.setTextColor(theme.getColor(-1330560679));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Dragging and flinging both collapse the open drawer, since its row may scroll out of
        // view.
        if (scrollState != SCROLL_STATE_IDLE) {
            collapseOpenDrawer();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onSectionSelected(int section) {
        // Jumping to a letter also collapses the open drawer.
        collapseOpenDrawer();
    }

    /**
     * The letter a label is filed under: its first letter in upper case, or "#".
     */
    static String getSectionLabel(String label) {
        // For example "beatles" gives "B" and "ABBA" gives "A", while "9 Lives" or an empty label
        // gives "#".
        if (StringUtils.isEmpty(label) || !StringUtils.isEnglishLetter(label.charAt(0))) {
            return "#";
        }
        return String.valueOf(Character.toUpperCase(label.charAt(0)));
    }

    static LayoutTransition createLayoutTransition() {
        // Builds a new default transition on each call, so no two containers share one instance.
        return new LayoutTransition();
    }
}
