/*
 * An ExpandableListView backed by a HomepageAdapter whose groups list holds header objects and
 * whose childItems list holds one list of songs per group. Every data method edits those lists
 * directly and then calls notifyDataSetChanged. initAdapter must run first, since the adapter
 * field stays null until then. takeData and restoreData move the whole contents out and back in
 * under the keys "header" and "data".
 */
package com.bribeza.framework.widget.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 歌曲列表显示类，显示header和歌曲列表
 *
 */
public class MusicExpandableListView extends ExpandableListView {
    private static final String TAG = MusicExpandableListView.class.getSimpleName();
    private HomepageAdapter adapter;
    SongStyle theme;

    public MusicExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No group indicator arrows and no dividers between rows.
        setGroupIndicator(null);
        setDivider(null);
    }

    public final void initAdapter() {
        getContext();
        adapter = new HomepageAdapter(this);
        setAdapter(adapter);
    }

    public final void setTheme(SongStyle style) {
        theme = style;
        // Redraws visible rows so they pick up the new style.
        invalidateViews();
    }

    public final boolean hasData() {
        // True if there is at least one header or one song group.
        return adapter.childItems.size() > 0 || adapter.groups.size() > 0;
    }

    public final void addHeader(Object view) {
        adapter.groups.add(view);
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the first header if there is one, otherwise appends it.
     */
    public final void setHeader(Object view) {
        if (adapter.groups.size() > 0) {
            adapter.groups.set(0, view);
            adapter.notifyDataSetChanged();
        } else
            adapter.groups.add(view);
    }

    public final void addGroup(List list) {
        adapter.childItems.add(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * When a group exists, the items go into that group's own list object, so anyone holding that
     * list sees them too.
     */
    public final void appendToFirstGroup(List items) {
        if (adapter.childItems.size() <= 0) {
            addGroup(items);
            return;
        }
        List firstChild = (List) adapter.childItems.get(0);
        firstChild.addAll(items);
        adapter.notifyDataSetChanged();
    }


    /**
     * 保存歌曲列表数据，数据将删除
     */
    public final Map takeData() {
        // The outer lists are copied, but the group lists inside are the same objects that were in
        // the adapter.
        Map map = new HashMap();
        map.put("header", new ArrayList<>(adapter.groups));
        map.put("data", new ArrayList<>(adapter.childItems));
        adapter.childItems.clear();
        adapter.groups.clear();
        adapter.notifyDataSetChanged();
        return map;
    }

    /**
     * 恢复歌曲列表数据
     *
     * @param takeData 保存的数据
     */
    public final void restoreData(Map takeData) {
        // Expects a map from takeData; the current contents are discarded before the saved ones
        // are added.
        adapter.groups.clear();
        adapter.childItems.clear();
        adapter.groups.addAll((List) takeData.get("header"));
        adapter.childItems.addAll((List) takeData.get("data"));
        adapter.notifyDataSetChanged();
    }

}
