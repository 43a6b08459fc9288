/*
 * Backs TopLayout's language-chart grid with its gridItems list, where each cell shows an item's
 * cover and title. Views are reused through a LanguageChartHolder stored as the view tag. Tapping
 * a cell reports the TOP_MUSIC list category and posts a NamedRequest carrying the item's title
 * and type on the event bus.
 */
package com.bribeza.framework.widget.homepage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribeza.analytics.ListCategory;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.music.gp.R;
import com.bribeza.music.event.payload.NamedRequest;

final class LanguageChartAdapter extends BaseAdapter {
    final TopLayout topLayout;

    private LanguageChartAdapter(TopLayout topLayout) {
        this.topLayout = topLayout;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    LanguageChartAdapter(TopLayout topLayout, byte b) {
        this(topLayout);
    }

    @Override
    public final int getCount() {
        // A null list counts as empty, so no position is valid while gridItems is missing.
        return this.topLayout.gridItems == null ? 0 : this.topLayout.gridItems.size();
    }

    @Override
    public final Object getItem(int pos) {
        return this.topLayout.gridItems.get(pos);
    }

    @Override
    public final long getItemId(int pos) {
        return (long) pos;
    }

    @Override
    public final View getView(int pos, View convertView, ViewGroup parent) {
        LanguageChartHolder holder;
        View view;
        if (convertView != null) {
            // Assumes any convertView carries the LanguageChartHolder tag set at the end of this
            // method; the cast throws otherwise.
            holder = (LanguageChartHolder) convertView.getTag();
            view = convertView;
        } else {
            holder = new LanguageChartHolder(this, (byte) 0);
            view = LayoutInflater.from(this.topLayout.getContext()).inflate(R.layout.language_chart_item, null);
            holder.wholeView = view.findViewById(R.id.language_chart_item_whole);
            holder.cover = (ImageView) view.findViewById(R.id.lan_chart_item_cover);
            holder.title = (TextView) view.findViewById(R.id.lan_chart_item_title);
        }
        final ChartItem item = (ChartItem) this.topLayout.gridItems.get(pos);
        holder.cover.setImageResource(item.coverResId);
        holder.title.setText(item.title);
        // A new listener on each bind keeps a recycled cell tied to the item it currently shows.
        holder.wholeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                StatsReporter.reportListCategory(ListCategory.TOP_MUSIC);
                EventBusHelper.postEvent(new NamedRequest(item.title, item.type));
            }
        });
        view.setTag(holder);
        return view;
    }
}
