/*
 * Caches the cover, title and clickable root of one language-chart cell, kept as the view tag for
 * reuse; the byte argument is ignored.
 */
package com.bribeza.framework.widget.homepage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class LanguageChartHolder {
    final LanguageChartAdapter owner;
    ImageView cover;
    TextView title;
    View wholeView;

    private LanguageChartHolder(LanguageChartAdapter adapter) {
        this.owner = adapter;
    }

    LanguageChartHolder(LanguageChartAdapter adapter, byte b) {
        this(adapter);
    }
}
