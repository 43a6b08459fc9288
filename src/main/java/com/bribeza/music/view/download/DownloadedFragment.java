/*
 * Shows finished downloads as a list of maps and keeps that list in step with add, remove and
 * update calls keyed by a short task sequence number. setItems must run first, after the view
 * exists: it installs the list and a DownloadedListAdapter tinted from the current theme. Later
 * calls edit the same list in place and notify the adapter. An empty list swaps the ListView for a
 * lazily built empty view. A long press or a row's menu button stores selectedTaskSeq, and
 * choosing delete in the popup posts a ViewEvent that carries it.
 */
package com.bribeza.music.view.download;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tool.android.AppContext;
import com.tool.theme.Theme;
import com.tool.theme.ThemeManager;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.ScreenUtil;
import com.bribeza.framework.widget.EmptyView;
import com.bribeza.framework.widget.OnItemClickListener;
import com.bribeza.framework.widget.PopupMenu;
import com.bribeza.framework.widget.PopupMenuItem;
import com.bribeza.music.network.event.LayoutEvent;
import com.bribeza.music.network.event.ViewEvent;
import com.bribeza.music.gp.R;
import com.bribeza.music.view.TabbedBaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadedFragment extends TabbedBaseFragment implements View.OnClickListener,  // Click on empty view.
                                                                      AdapterView.OnItemLongClickListener,  // Show context menu.
                                                                      OnItemClickListener {  // Choose menu item.
    private static final String TAG = DownloadedFragment.class.getSimpleName();
    /**
     * The key at index i fills the view at index i: the name goes into the song-name view, the
     * speed into the artist-name view, and the task seq into a text view that row handlers read
     * back.
     */
    private static final String[] columnKeys = new String[] {"downloaded_name", "downloaded_speed", "downloaded_task_seq"};
    private static final int[] viewIds = new int[] {R.id.downloaded_song_name, R.id.downloaded_artist_name, R.id.downloaded_task_seq};

    private ListView listView;
    private FrameLayout rootView2;

    private EmptyView emptyView;

    /**
     * After setItems this is the caller's own list object, so edits made here change that list.
     */
    private List<Map<String, Object>> items;
    private DownloadedListAdapter adapter;
    /**
     * Task of the last long-pressed or menu-tapped row; the delete item reports this value, so it
     * must be set before the menu is used.
     */
    short selectedTaskSeq;

    public DownloadedFragment() {
        // Starts empty so that searches and size checks work before setItems, but the adapter does
        // not exist until then.
        items = new ArrayList<Map<String, Object>>();
    }

    @Override
    protected final boolean shouldAnimateBackground() {
        return false;
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView2 = (FrameLayout) inflater.inflate(R.layout.downloaded_main, null);

        listView = (ListView) rootView2.findViewById(R.id.downloaded_list);
        listView.setOnItemLongClickListener(this);
        AppContext.checkInitialized();
        // The divider color comes from the current theme; onThemeChanged repeats both divider
        // calls.
        listView.setDivider(new ColorDrawable(ThemeManager.getInstance().getCurrentTheme().getColor(1030992334)));
        listView.setDividerHeight(ScreenUtil.getDimen(R.dimen.divider_height));

        return rootView2;
    }

    @Override
    public final void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (emptyView != null) {
            emptyView.applyTheme(theme);
        }
        listView.setDivider(new ColorDrawable(theme.getColor(1030992334)));
        listView.setDividerHeight(ScreenUtil.getDimen(R.dimen.divider_height));
        // Row colors live in the adapter; setting the same adapter again makes the list rebuild
        // its rows with the new colors.
        if (adapter != null) {
            adapter.colors.primaryColor = theme.getColor(-287481144);
            adapter.colors.secondaryColor = theme.getColor(-1330560679);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts LayoutEvent(1) on each resume, the same event the host posts when this page's view
        // exists.
        EventBusHelper.postEvent(new LayoutEvent(1));
    }

    /**
     * Uses listView, so createContentView must have run. A new adapter is built on each call.
     * Example: an empty list shows the empty view, while a list of three entries shows the
     * ListView.
     */
    public final void setItems(List<Map<String, Object>> items) {
        this.items = items;
        adapter = new DownloadedListAdapter(this, getActivity(),
                                            this.items, columnKeys, viewIds);
        AppContext.checkInitialized();
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        adapter.colors.primaryColor = theme.getColor(-287481144);
        adapter.colors.secondaryColor = theme.getColor(-1330560679);
        listView.setAdapter(adapter);
        showEmpty(items.size() == 0);
    }

    public final void addItem(Map<String, Object> itemData) {
        // Newest entries go to the top. Needs an earlier setItems, because the adapter is
        // notified.
        items.add(0, itemData);
        adapter.notifyDataSetChanged();
        if (isEmptyShown()) {
            showEmpty(false);
        }
    }

    /**
     * Removes the first entry with a matching seq; an unknown seq changes nothing. In both cases
     * an empty list then shows the empty view if it is not already showing. Example: with one
     * entry of seq 7, removeItem(7) leaves size 0 and shows the empty view.
     */
    public final void removeItem(short taskSeq) {
        final int index = findItemIndex(items, taskSeq);
        if (index != -1) {
            items.remove(index);
            adapter.notifyDataSetChanged();
        }
        if (!isEmptyShown() && items.size() == 0) {
            showEmpty(true);
        }
    }

    public final void updateItem(Map<String, Object> itemData) {
        // The seq must be stored as a Short; a missing key or another boxed type makes this cast
        // throw. Data with no matching entry is ignored, not added.
        final short taskSeq = (short) itemData.get("downloaded_task_seq");
        final int index = findItemIndex(items, taskSeq);
        if (index != -1) {
            items.set(index, itemData);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear search returning the first matching index, or -1. equals compares against a boxed
     * Short, so a stored Integer 7 never matches seq 7. Every entry needs the key, or equals is
     * called on null and throws.
     */
    private static int findItemIndex(List<Map<String, Object>> items, short taskSeq) {
        int index = -1;
        for (int i=0; i<items.size(); i++) {
            if (items.get(i).get("downloaded_task_seq").equals(taskSeq)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Hides the ListView for the empty state; the empty view is added to rootView2 once and only
     * toggled after that.
     */
    private void showEmpty(boolean show) {
        int visibility = show ? View.GONE : View.VISIBLE;
        listView.setVisibility(visibility);

        if (show) {
            if (emptyView == null) {
                emptyView = (EmptyView) LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                emptyView.findViewById(R.id.btn_refresh).setOnClickListener(this);
                ((TextView) emptyView.findViewById(R.id.title)).setText(R.string.download_empty_title);
                AppContext.checkInitialized();
                emptyView.applyTheme(ThemeManager.getInstance().getCurrentTheme());
                rootView2.addView(emptyView, params);
            }
            emptyView.setVisibility(View.VISIBLE);
        } else if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    private boolean isEmptyShown() {
        return emptyView != null && emptyView.getVisibility() == View.VISIBLE;
    }

    /**
     * Single-item popup; item 0 is delete, handled in onItemClick.
     */
    void showContextMenu(View anchor) {
        PopupMenu menu = new PopupMenu(getActivity());
        final String menuItemDelete = getActivity().getResources().getString(R.string.downloading_context_menu_delete);
        menu.setItemClickListener(this);
        menu.setMenuItems(new PopupMenuItem(0, menuItemDelete));
        menu.setAnchorView(anchor);
        menu.show();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        showContextMenu(view);

        // The seq is read back from the row's bound text view; Short.valueOf throws if that text
        // is not a number in short range. Returning true consumes the press.
        String taskStr = ((TextView) view.findViewById(R.id.downloaded_task_seq)).getText().toString();

        selectedTaskSeq = Short.valueOf(taskStr);
        EventBusHelper.postEvent(new ViewEvent(3, selectedTaskSeq, view));
        return true;
    }

    @Override
    public void onClick(View v) {
        // Refresh button on the empty view.
        EventBusHelper.postEvent(new ViewEvent(13));
    }

    @Override
    public final void onItemClick(int position) {
        // position is ignored because the menu has one item; the event carries selectedTaskSeq.
        EventBusHelper.postEvent(new ViewEvent(2, selectedTaskSeq, null));
    }

    public final boolean isViewCreated() {
        // Becomes true once the view is created; the shown code never clears rootView2.
        return rootView2 != null;
    }
}
