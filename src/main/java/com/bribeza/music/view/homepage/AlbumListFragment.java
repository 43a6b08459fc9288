/*
 * Album tab of the category lists. It binds Album rows with recycled holders and merges each
 * loaded AlbumList page into the shared data list. It tells the LoadmoreListView whether more
 * pages may follow. Tapping a row reports the album category and posts an AlbumPayload on the
 * event bus.
 */
package com.bribeza.music.view.homepage;

import android.view.View;

import com.tool.android.AppContext;
import com.tool.theme.Theme;
import com.tool.theme.ThemeManager;
import com.bribeza.base.data.struct.bean.StructBean;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.analytics.ListCategory;
import com.bribeza.framework.widget.LoadmoreListView;
import com.bribeza.framework.widget.homepage.AlbumViewHolder;
import com.bribeza.framework.widget.homepage.ItemViews;
import com.bribeza.music.event.payload.AlbumPayload;
import com.bribeza.music.image.loader.ImageLoaderHelper;
import com.bribeza.music.model.chart.ListKind;
import com.bribeza.music.model.chart.item.Album;
import com.bribeza.music.model.chart.item.AlbumList;

import java.util.ArrayList;

public final class AlbumListFragment extends CategoryListFragment {
    @Override
    protected final ListKind getMusicType() {
        return ListKind.专辑;
    }

    @Override
    protected final View createItemView(int position, View convertView) {
        // Items come from the parent's data list, which fillData fills with Album objects.
        final Album album = (Album)super.getItem(position);
        AlbumViewHolder holder;
        // A recycled row already carries its holder as its tag. Only new rows are inflated, with
        // the three theme colors current at that moment.
        if (convertView != null) {
            holder = (AlbumViewHolder)convertView.getTag();
        } else {
            holder = new AlbumViewHolder();
            AppContext.checkInitialized();
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            convertView = ItemViews.createAlbumView(getActivity(),
                                                    holder,
                                                    theme.getColor(-287481144),
                                                    theme.getColor(-1330560679),
                                                    theme.getColor(-1721771853));
        }
        holder.titleText.setText(album.getAlbum());
        holder.subtitleText.setText(album.getSinger());
        ImageLoaderHelper.displayImage(album.getAlbumImg100(), holder.cover);
        // The listener is set again on every bind so that it captures this position's album and
        // not the one the recycled row showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                StatsReporter.reportListCategory(ListCategory.ALBUM);
                EventBusHelper.postEvent(new AlbumPayload(album));
            }
        });
        // Storing the holder lets the next recycle of this row skip the view lookups.
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected final void fillData(LoadmoreListView listView, ArrayList dataList, int pageIndex, StructBean resultCallBack) {
        // The base class passes the page result as a StructBean. For this tab it is an AlbumList.
        AlbumList albumList = (AlbumList)resultCallBack;
        // Page 1 replaces the old rows only when it brings albums, so an empty first page leaves
        // the earlier list on screen.
        if (pageIndex == 1 && albumList.getAlbums() != null && !albumList.getAlbums().isEmpty()) {
            dataList.clear();
        }
        // A full page of 20 or more means another page may follow, so the page index advances.
        // A shorter page ends the list, page 1 too. For example, page 3 with 12 albums gets state
        // 2 and no increment.
        if (albumList.getAlbums() != null && albumList.getAlbums().size() >= 20) {
            if (albumList.getAlbums().size() >= 20) {
                super.incrementPage();
            }
            listView.setState(0);
        } else {
            listView.setState(2);
        }
        dataList.addAll(albumList.getAlbums());
    }

    @Override
    public final String getTitle() {
        // Identifier string the page returns as its title.
        return "hpalbum";
    }
}
