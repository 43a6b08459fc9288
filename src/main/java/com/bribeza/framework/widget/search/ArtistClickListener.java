package com.bribeza.framework.widget.search;

import android.view.View;

import com.bribeza.analytics.ListCategory;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.music.event.payload.ArtistPayload;
import com.bribeza.music.model.chart.item.Artist;

/**
 * A click is counted under SEARCH_ARTIST, then posted as an ArtistPayload. The song tab's artist
 * header does the same pair of steps.
 */
final class ArtistClickListener implements View.OnClickListener {
    final Artist artist;

    ArtistClickListener(ArtistResultFragment fragment, Artist artist)
    {
        this.artist = artist;
    }

    public final void onClick(View view)
    {
        StatsReporter.reportListCategory(ListCategory.SEARCH_ARTIST);
        EventBusHelper.postEvent(new ArtistPayload(this.artist));
    }
}
