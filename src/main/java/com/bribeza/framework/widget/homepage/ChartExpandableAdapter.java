/*
 * Feeds an expandable list with up to three sections taken from TopLayout: extraItems, listItems
 * and gridItems, resolved at the fixed group positions 0, 1 and 2 by getGroupList. Each group
 * header is built fresh as a themed SectionHeaderView, and binding a header expands its group, so
 * sections stay open. Rows of the first two sections are inflated chart rows, bound from ChartItem
 * data through a PopularChartHolder cached as the view tag. The third section has one child,
 * TopLayout's shared gridView. Tapping a row reports a list category and posts a NamedRequest on
 * the event bus.
 */
package com.bribeza.framework.widget.homepage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tool.android.AppContext;
import com.tool.theme.Theme;
import com.tool.theme.ThemeManager;
import com.bribeza.analytics.ListCategory;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.widget.GradientImageView;
import com.bribeza.music.gp.R;
import com.bribeza.music.image.loader.ListRequest;
import com.bribeza.music.event.payload.NamedRequest;

import java.util.List;

final class ChartExpandableAdapter extends BaseExpandableListAdapter {
    final TopLayout topLayout;

    private ChartExpandableAdapter(TopLayout topLayout) {
        this.topLayout = topLayout;
    }

    /**
     * The byte argument is ignored; this package-visible constructor only forwards to the private
     * one.
     */
    ChartExpandableAdapter(TopLayout topLayout, byte b) {
        this(topLayout);
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return getGroupList(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        // Counts only the non-null lists, e.g. extraItems null with the other two set gives 2,
        // while positions are still resolved by the fixed mapping in getGroupList.
        return ((this.topLayout.extraItems != null ? 1 : 0) + (this.topLayout.listItems != null ? 1 : 0)) + (this.topLayout.gridItems != null ? 1 : 0);
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        List list = getGroupList(groupPosition);
        // The language charts are shown as a single grid child.
        return list == null ? 0 : list == this.topLayout.gridItems ? 1 : list.size();
    }

    /**
     * Fixed mapping from group position to list; any position outside 0 to 2 yields null, which
     * getChildrenCount and getChild treat as an empty group.
     */
    private List getGroupList(int groupPosition) {
        List list = null;
        switch (groupPosition) {
            case 0:
                return this.topLayout.extraItems;
            case 1:
                return this.topLayout.listItems;
            case 2:
                return this.topLayout.gridItems;
            default:
                return list;
        }
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        List list = getGroupList(groupPosition);
        // A missing list or an index past its end returns null instead of throwing.
        if (list == null || list.size() <= childPosition) {
            return null;
        }
        return list.get(childPosition);
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        // Packs group and child into one id, e.g. group 1, child 3 gives 1003; ids stay distinct
        // only while every group has fewer than 1000 children, which hasStableIds relies on.
        return (long) ((groupPosition * 1000) + childPosition);
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Expanding from the header bind keeps every section open; once a group is expanded, later
        // binds skip the call.
        if (!isExpanded) {
            this.topLayout.listView.expandGroup(groupPosition);
        }
        List list = getGroupList(groupPosition);
        AppContext.checkInitialized();
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        // Colors are read from the current theme each time a header is built, so a theme change
        // shows on the next header bind.
        int separatorColor = theme.getColor(-287737753);
        int accentColor = theme.getColor(-1512708707);
        int titleColor = theme.getColor(-138717266);
        // Lists are matched by identity to pick the title; the first section hides its top divider
        // and the other two show it.
        if (list == this.topLayout.extraItems) {
            return createHeaderView(this.topLayout.context.getString(R.string.homepage_official_charts), false, accentColor, titleColor, separatorColor);
        }
        if (list == this.topLayout.listItems) {
            return createHeaderView(this.topLayout.context.getString(R.string.homepage_popular_charts), true, accentColor, titleColor, separatorColor);
        }
        if (list == this.topLayout.gridItems) {
            return createHeaderView(this.topLayout.context.getString(R.string.homepage_language_charts), true, accentColor, titleColor, separatorColor);
        }
        return null;
    }

    @Override
    public final int getChildType(int groupPosition, int childPosition) {
        // Type 1 marks the grid child so the list never hands it an inflated chart row as
        // convertView, or the reverse; getChildTypeCount must stay 2 to cover both types.
        return groupPosition > 1 ? 1 : 0;
    }

    @Override
    public final int getChildTypeCount() {
        return 2;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        PopularChartHolder holder;
        View view;
        if (groupPosition > 1) {
            // The same gridView instance is returned on every bind and is neither tagged nor
            // rebound here.
            view = this.topLayout.gridView;
        } else {
            // The tag check lets only a view carrying a PopularChartHolder be reused; anything
            // else is inflated fresh.
            if (convertView == null || !(convertView.getTag() instanceof PopularChartHolder)) {
                holder = new PopularChartHolder(this, (byte) 0);
                view = LayoutInflater.from(this.topLayout.getContext()).inflate(R.layout.popular_chart_item, null);
                AppContext.checkInitialized();
                Theme theme = ThemeManager.getInstance().getCurrentTheme();
                holder.wholeView = view.findViewById(R.id.popular_chart_item_wholeview);
                holder.cover = (ImageView) view.findViewById(R.id.popular_chart_item_cover);
                // Theme colors are applied only when a row is inflated; a recycled row keeps the
                // colors it was created with.
                int titleColor = theme.getColor(-287481144);
                holder.title = (TextView) view.findViewById(R.id.popular_chart_item_title);
                holder.title.setTextColor(titleColor);
                int lineColor = theme.getColor(-1330560679);
                holder.line1 = (TextView) view.findViewById(R.id.popular_chart_item_line1);
                holder.line1.setTextColor(lineColor);
                holder.line2 = (TextView) view.findViewById(R.id.popular_chart_item_line2);
                holder.line2.setTextColor(lineColor);
                holder.line3 = (TextView) view.findViewById(R.id.popular_chart_item_line3);
                holder.line3.setTextColor(lineColor);
                ((GradientImageView) view.findViewById(R.id.popular_chart_right_arrow)).setColor(theme.getColor(-1721771853));
            } else {
                holder = (PopularChartHolder) convertView.getTag();
                view = convertView;
            }
            // Requires a ChartItem at this index whose lines hold at least three entries,
            // otherwise the cast or an array access below throws.
            final ChartItem item = (ChartItem) getGroupList(groupPosition).get(childPosition);
            holder.cover.setImageResource(item.coverResId);
            holder.title.setText(item.title);
            holder.line1.setText(item.lines[0]);
            holder.line2.setText(item.lines[1]);
            holder.line3.setText(item.lines[2]);
            // The listener is replaced on every bind so a recycled row acts on the item it now
            // shows, not the one it was built for.
            holder.wholeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Only TOP_ALBUM has its own category; every other type is reported as
                    // TOP_MUSIC before the request is posted.
                    if (item.type == ListRequest.TOP_ALBUM) {
                        StatsReporter.reportListCategory(ListCategory.TOP_ALBUM);
                    } else {
                        StatsReporter.reportListCategory(ListCategory.TOP_MUSIC);
                    }
                    EventBusHelper.postEvent(new NamedRequest(item.title, item.type));
                }
            });
            // Setting the tag is what lets the instanceof check above recognise this row when it
            // is recycled.
            view.setTag(holder);
        }
        return view;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private View createHeaderView(String title, boolean topDividerVisible, int accentColor, int titleColor, int separatorColor) {
        // A new header view is created on every call; no header view is reused.
        SectionHeaderView headerView = new SectionHeaderView(this.topLayout.context);
        headerView.setTitle(title);
        headerView.setTopDividerVisible(topDividerVisible);
        headerView.setAccentColor(accentColor);
        headerView.setTitleColor(titleColor);
        headerView.setBackgroundColor(separatorColor);
        return headerView;
    }
}
