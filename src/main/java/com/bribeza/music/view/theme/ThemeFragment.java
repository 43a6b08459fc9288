/*
 * Shows the theme list as a three-column grid backed by ThemeAdapter, which reads this fragment's
 * items list directly. createContentView must run before setItems or selectItem, since both notify
 * the adapter it creates. On resume the fragment posts ThemeListRequestEvent with code 1 over the
 * event bus, and on destroy with code 2. New data arrives through setItems.
 */
package com.bribeza.music.view.theme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.ScreenUtil;
import com.bribeza.music.gp.R;
import com.bribeza.music.network.event.ErrorEvent;
import com.bribeza.music.network.event.ThemeListRequestEvent;
import com.bribeza.music.view.MediaListContract;
import com.bribeza.music.view.NaviBarHost;
import com.bribeza.music.view.StatusBarHolder;
import com.bribeza.music.view.TabbedBaseFragment;
import com.bribeza.music.view.TitleProvider;

import java.util.ArrayList;
import java.util.List;

public class ThemeFragment extends TabbedBaseFragment implements MediaListContract,
        TitleProvider, StatusBarHolder, NaviBarHost {
    private static final String TAG = ThemeFragment.class.getSimpleName();

    private ThemeAdapter adapter;
    /**
     * Raw list of ThemeItem entries, shared with the adapter; setItems refills this same instance
     * rather than replacing it.
     */
    List items;
    private GridView gridView;

    public ThemeFragment() {
        items = new ArrayList();
    }

    @Override
    public final void attachNaviBar(View naviBar) {
        TextView textView = (TextView) naviBar.findViewById(R.id.local_secondary_title);
        textView.setText(R.string.theme);
        ImageView imageView = (ImageView) naviBar.findViewById(R.id.back_btn);
        imageView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // The back button does nothing locally beyond posting an ErrorEvent on the event
                // bus.
                EventBusHelper.postEvent(new ErrorEvent());
            }
        });
    }

    @Override
    public final String getTitle() {
        return "mtheme";
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container,
                                           Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_theme, null);

        gridView = (GridView) rootView.findViewById(R.id.theme_gridview);
        gridView.setNumColumns(3);
        int horizontalSpace = ScreenUtil.getDimen(R.dimen.theme_item_spacing_horizonal);
        int verticalSpace = ScreenUtil.getDimen(R.dimen.theme_item_spacing_vertical);
        gridView.setVerticalSpacing(verticalSpace);
        gridView.setHorizontalSpacing(horizontalSpace);
        gridView.setSelector(android.R.color.transparent);

        // leave a blank at bottom to avoid the mini controlbar
        // blocking the last line of items
        int section = getActivity().getResources().getDimensionPixelSize(
                R.dimen.mini_controlbar_height);
        // Bottom padding is the mini control bar height plus one row gap, so the last row can
        // scroll clear of the bar; for example, 48 px + 8 px gives 56 px.
        section += verticalSpace;
        gridView.setPadding(horizontalSpace, verticalSpace, horizontalSpace,
                section);

        adapter = new ThemeAdapter(this);
        gridView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBusHelper.postEvent(new ThemeListRequestEvent(1));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.postEvent(new ThemeListRequestEvent(2));
    }

    public final void setItems(List items) {
        // Copies the given entries in without keeping the caller's list, so later edits to that
        // list do not reach the grid.
        this.items.clear();
        this.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

    public final void selectItem(int selectedPosition) {
        // Exactly one entry ends up checked; a position outside 0..size-1, such as -1, leaves
        // every entry unchecked.
        for (int i = 0; i < items.size(); i++) {
            ((ThemeItem) items.get(i)).checked = i == selectedPosition;
        }
        adapter.notifyDataSetChanged();
    }
}
