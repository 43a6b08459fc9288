/*
 * Shows the active download tasks, each a Map identified by a Short under "downloading_task_seq",
 * and turns user actions into ViewEvent posts on the event bus. setTasks builds the adapter over a
 * list sorted highest sequence first; addTask, removeTask and updateTask then edit that same list,
 * so setTasks must come first. The list is attached as soon as both the adapter and the content
 * view exist, in either order. An empty view stands in for the content layout while no tasks
 * remain, and a long-pressed row's sequence is kept for its one-entry menu.
 */
package com.bribeza.music.view.download;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.bribeza.music.gp.R;
import com.bribeza.music.network.event.LayoutEvent;
import com.bribeza.music.network.event.ViewEvent;
import com.bribeza.music.view.TabbedBaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DownloadingFragment extends TabbedBaseFragment implements View.OnClickListener,
        View.OnLongClickListener, OnItemClickListener {
    private static final String TAG = DownloadingFragment.class.getSimpleName();

    /**
     * Shared with the adapter as its backing list; each element is a task Map, and positions here
     * match list rows.
     */
    List tasks = new ArrayList();
    private FrameLayout contentView;
    private ListView listView;
    private LinearLayout contentLayout;
    private EmptyView emptyView;
    private DownloadingAdapter adapter;
    private Comparator seqComparator = new TaskSeqComparator(this);

    /**
     * Sequence of the last long-pressed row, read back by onItemClick because the menu callback
     * receives only the action index.
     */
    private short lastSeq;

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        contentView = (FrameLayout) inflater.inflate(R.layout.downloading_main, null);
        contentLayout = (LinearLayout) contentView.findViewById(R.id.downloading_content);
        listView = (ListView) contentView.findViewById(R.id.downloading_list);

        AppContext.checkInitialized();
        // The divider color comes from the current theme by a numeric key; onThemeChanged repeats
        // these two steps.
        listView.setDivider(new ColorDrawable(ThemeManager.getInstance().getCurrentTheme()
                .getColor(1030992334)));
        listView.setDividerHeight(ScreenUtil.getDimen(R.dimen.divider_height));

        contentView.findViewById(R.id.downloading_resume_all).setOnClickListener(this);
        contentView.findViewById(R.id.downloading_pause_all).setOnClickListener(this);
        contentView.findViewById(R.id.downloading_delete_all).setOnClickListener(this);

        // setTasks may have run before the view existed, so its adapter is attached now that
        // listView is available.
        if (adapter != null) {
            listView.setAdapter(adapter);
            setEmptyVisible(tasks.size() == 0);
        }
        return contentView;
    }

    @Override
    public final void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (emptyView != null) {
            emptyView.applyTheme(theme);
        }
        // Assumes the content view exists, since listView is used here without a check.
        listView.setDivider(new ColorDrawable(theme.getColor(1030992334)));
        listView.setDividerHeight(ScreenUtil.getDimen(R.dimen.divider_height));
        if (adapter != null) {
            adapter.style.normalColor = theme.getColor(-287481144);
            adapter.style.highlightColor = theme.getColor(-1330560679);
            // Setting the adapter again rebuilds the visible rows, so each row calls applyTheme
            // with the new colors.
            listView.setAdapter(adapter);
        }
    }

    public void onResume() {
        super.onResume();
        EventBusHelper.postEvent(new LayoutEvent(View.VISIBLE));
    }

    public final void setTasks(List newTasks) {
        // The caller's list becomes the shared list and is sorted in place, not copied.
        tasks = newTasks;
        Collections.sort(tasks, seqComparator);
        // A new adapter replaces any earlier one; listView switches to it below, or later in
        // createContentView.
        adapter = new DownloadingAdapter(this, com.uc.crashsdk.AppContextHolder.appContext, tasks);

        AppContext.checkInitialized();
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        adapter.style.normalColor = theme.getColor(-287481144);
        adapter.style.highlightColor = theme.getColor(-1330560679);

        if (listView != null) {
            listView.setAdapter(adapter);
            setEmptyVisible(tasks.size() == 0);
        }
    }

    public final void addTask(Map task) {
        // The task is inserted at the top without re-sorting; setTasks must already have created
        // the adapter.
        tasks.add(0, task);
        adapter.notifyDataSetChanged();
        if (isEmptyShown()) {
            setEmptyVisible(false);
        }
    }

    public final void removeTask(short taskSeq) {
        int index = indexOfTask(tasks, taskSeq);
        if (index != -1) {
            tasks.remove(index);
            adapter.notifyDataSetChanged();
        }
        // The empty view is shown only when the list is now empty and the empty view is not
        // already showing; an unknown sequence leaves a non-empty list and its views unchanged.
        if (isEmptyShown() || tasks.size() != 0) {
            return;
        } else {
            setEmptyVisible(true);
            return;
        }
    }

    public final void updateTask(Map task) {
        // The task must hold a Short under this key, or the cast fails.
        short taskSeq = ((Short) task.get("downloading_task_seq")).shortValue();
        int taskIndex = indexOfTask(tasks, taskSeq);
        if (taskIndex != -1) {
            tasks.set(taskIndex, task);

            DownloadingListItem itemView = null;
            // Only the visible row with the same sequence is rebound, instead of notifying the
            // adapter; off-screen rows get the new map from tasks when getView next builds them.
            for (int i = 0; i < listView.getChildCount(); ++i) {
                View child = listView.getChildAt(i);
                if (child != null && child instanceof DownloadingListItem) {
                    DownloadingListItem candidate = (DownloadingListItem) child;
                    if (candidate.getTaskSeq() == taskSeq) {
                        itemView = candidate;
                        break;
                    }
                }
            }
            if (itemView != null) {
                itemView.bind(task);
            }
        }
    }

    /**
     * Linear search that returns the first match or -1. It calls the stored value's equals against
     * a Short, so a sequence stored as another number type never matches, and an entry without the
     * key throws.
     */
    private static int indexOfTask(List tasks, short taskSeq) {
        int i;
        for (i = 0; i < tasks.size(); ++i) {
            if (((Map) tasks.get(i)).get("downloading_task_seq").equals(Short.valueOf(taskSeq)))
                return i;
        }
        return -1;
    }

    /**
     * The flag refers to the empty view: true hides the content layout and shows the empty view,
     * false does the reverse.
     */
    private void setEmptyVisible(boolean visible) {
        int visibility;
        if (visible) {
            visibility = View.GONE;
        } else {
            visibility = View.VISIBLE;
        }
        contentLayout.setVisibility(visibility);

        if (visible) {
            // The empty view is inflated once, themed, and added to contentView for later
            // toggling; its refresh button is wired to onClick.
            if (emptyView == null) {
                emptyView = (EmptyView) LayoutInflater.from(getActivity()).inflate(
                        R.layout.empty_view, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                emptyView.findViewById(R.id.btn_refresh).setOnClickListener(this);
                ((TextView) emptyView.findViewById(R.id.title)).setText(R.string.downloading_empty_title);
                AppContext.checkInitialized();
                emptyView.applyTheme(ThemeManager.getInstance().getCurrentTheme());

                contentView.addView(emptyView, lp);
            }
            emptyView.setVisibility(View.VISIBLE);
        } else if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    private boolean isEmptyShown() {
        return emptyView != null && emptyView.getVisibility() == View.VISIBLE;
    }

    // The context menu has a single entry, which deletes the long-pressed task.
    @Override
    public final void onItemClick(int action) {
        // Posts the delete request with lastSeq, taken from the preceding long press.
        EventBusHelper.postEvent(new ViewEvent(2, lastSeq, null));
    }

    @Override
    public void onClick(View view) {
        // Ids other than the four buttons leave -1, which is still posted.
        int eventId = -1;
        switch (view.getId()) {
            case R.id.downloading_resume_all:
                eventId = 10;
                break;
            case R.id.downloading_pause_all:
                eventId = 11;
                break;
            case R.id.downloading_delete_all:
                eventId = 12;
                break;
            case R.id.btn_refresh:
                eventId = 13;
                break;
        }
        EventBusHelper.postEvent(new ViewEvent(eventId));
    }

    @Override
    public boolean onLongClick(View view) {
        PopupMenu popup = new PopupMenu(getActivity());
        String title = getActivity().getResources().getString(R.string.downloading_context_menu_delete);
        // The adapter registers this listener on DownloadingListItem rows, which this cast
        // expects.
        short taskSeq = ((DownloadingListItem) view).getTaskSeq();
        popup.setItemClickListener(this);
        popup.setMenuItems(new PopupMenuItem(0, title));
        popup.setAnchorView(view);
        popup.show();
        view.setEnabled(true);
        // Remembered for onItemClick, which runs later when the menu entry is chosen.
        lastSeq = taskSeq;
        EventBusHelper.postEvent(new ViewEvent(3, taskSeq, view));
        // Returning true consumes the long press, so no ordinary click follows.
        return true;
    }

    public final boolean hasContentView() {
        return this.contentView != null;
    }

    protected final boolean shouldAnimateBackground() {
        return false;
    }
}
