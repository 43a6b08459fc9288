/*
 * Handles a tap on an album row: the click is counted under SEARCH_ALBUM, then the album is posted
 * on the event bus inside an AlbumPayload.
 */
package com.bribeza.framework.widget.search;

import android.view.View;

import com.bribeza.analytics.ListCategory;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.music.event.payload.AlbumPayload;
import com.bribeza.music.model.chart.item.Album;

final class AlbumClickListener implements View.OnClickListener {
    final Album album;

    AlbumClickListener(AlbumResultFragment fragment, Album album)
    {
        this.album = album;
    }

    public final void onClick(View view)
    {
        StatsReporter.reportListCategory(ListCategory.SEARCH_ALBUM);
        // The listener only posts the payload; it opens nothing itself.
        EventBusHelper.postEvent(new AlbumPayload(this.album));
    }
}
