/*
 * A LinearLayout that builds its chart views in the constructor: an ExpandableListView, added as
 * its only child and backed by ChartExpandableAdapter, and a grid backed by LanguageChartAdapter
 * that this class doesn't add to itself. Both adapters receive this layout when created.
 * Construction ends by posting a TopLayoutReadyEvent that carries the layout. The add methods
 * append to lazily created item lists and refresh the matching adapter.
 */
package com.bribeza.framework.widget.homepage;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.ScreenUtil;
import com.bribeza.framework.widget.WrapContentHeightGridView;
import com.bribeza.music.gp.R;
import com.bribeza.music.network.event.TopLayoutReadyEvent;
import com.tool.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class TopLayout extends LinearLayout {
    private static final String TAG = TopLayout.class.getSimpleName();
    ExpandableListView listView;
    GridView gridView;
    List<ChartItem> listItems;
    List<ChartItem> gridItems;
    List<ChartItem> extraItems;
    Context context;
    private ChartExpandableAdapter listAdapter;
    private LanguageChartAdapter gridAdapter;

    public TopLayout(Context context) {
        this(context, null);
    }

    public TopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // One dimension serves as the grid's padding and its spacing on both axes.
        int padding = (int) context.getResources().getDimension(R.dimen.toplayout_padding);

        Context mContext = getContext();
        listView = new ExpandableListView(mContext);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(lp);
        // The bottom padding is the mini control bar's height; with clipping to padding turned
        // off, rows stay drawn inside that padding while scrolling.
        listView.setPadding(0, 0, 0, AppContext.getResources().getDimensionPixelOffset(R.dimen.mini_controlbar_height));
        listView.setClipToPadding(false);
        listView.setGroupIndicator(null);
        com.tool.android.AppContext.checkInitialized();
        // The child divider takes its colour from the current theme, which the preceding call
        // checks has been set up.
        listView.setChildDivider(new ColorDrawable(ThemeManager.getInstance().getCurrentTheme().getColor(1030992334)));
        listView.setDividerHeight(ScreenUtil.getDimen(R.dimen.divider_height));
        listAdapter = new ChartExpandableAdapter(this, (byte) 0);
        listView.setAdapter(listAdapter);

        gridView = new WrapContentHeightGridView(context, null);
        gridView.setSelector(new ColorDrawable(0));
        gridView.setPadding(padding, padding, padding, padding);
        gridView.setColumnWidth(ScreenUtil.dpToPx(90.0F));
        // With AUTO_FIT and a 90 dp column width, the number of columns follows the grid's width.
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setHorizontalSpacing(padding);
        gridView.setVerticalSpacing(padding);

        gridAdapter = new LanguageChartAdapter(this, (byte) 0);
        gridView.setAdapter(gridAdapter);
        addView(listView);
        // Posted from inside the constructor, before the layout is attached anywhere.
        EventBusHelper.postEvent(new TopLayoutReadyEvent(this));
    }

    public final void addListItem(ChartItem item) {
        // The list is created even when the item is null; null items are never added and trigger
        // no refresh.
        if (listItems == null)
            listItems = new ArrayList();
        if (item != null) {
            listItems.add(item);
            listAdapter.notifyDataSetChanged();
        }
    }

    public final void addGridItem(ChartItem item) {
        if (gridItems == null)
            gridItems = new ArrayList<>();
        if (item != null) {
            gridItems.add(item);
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Extra items refresh the grid adapter, the same one that addGridItem refreshes.
     */
    public final void addExtraItem(ChartItem item) {
        if (extraItems == null)
            extraItems = new ArrayList<>();
        if (item != null) {
            extraItems.add(item);
            gridAdapter.notifyDataSetChanged();
        }
    }
}
