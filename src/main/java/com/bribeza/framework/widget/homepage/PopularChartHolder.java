/*
 * Caches the views of one popular-chart row so a recycled row is rebound without lookups; the
 * adapter keeps it as the row's tag. The byte argument is ignored.
 */
package com.bribeza.framework.widget.homepage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class PopularChartHolder {
    final ChartExpandableAdapter owner;
    ImageView cover;
    TextView line1;
    TextView line2;
    TextView line3;
    TextView title;
    View wholeView;

    private PopularChartHolder(ChartExpandableAdapter adapter) {
        this.owner = adapter;
    }

    PopularChartHolder(ChartExpandableAdapter adapter, byte b) {
        this(adapter);
    }
}
