/*
 * Shows the model's album list as a page whose rows open a drawer with play, add-to-playlist and
 * delete buttons. Row clicks and drawer buttons change nothing here; each one posts an event
 * through EventBusHelper carrying the album, its songs or a song query. The page listens to the
 * model's albums between registerModel and unregisterModel, and getSongList gives the base
 * fragment the model's albums list. Long clicks and row tag actions both go to the base class's
 * dispatchItemTag.
 */
package com.bribeza.music.view.mine;

import android.view.View;

import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.widget.GradientImageView;
import com.bribeza.framework.widget.SmartDrawer;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.library.item.AlbumItem;
import com.bribeza.music.model.library.store.MediaSource;
import com.bribeza.music.model.library.store.MediaSourceManager;
import com.bribeza.music.network.event.BaseItemEvent;
import com.bribeza.music.network.event.PlayQueueRequestEvent;
import com.bribeza.music.network.event.SongListSelectionEvent;
import com.bribeza.music.network.event.DeleteAlbumEvent;
import com.bribeza.music.view.MediaListContract;
import com.bribeza.music.view.mine.display.FolderDisplay;

import java.util.ArrayList;

public final class AlbumFragment extends BaseSongFragment implements MediaListContract {
    @Override
    protected final boolean isCheckable() {
        return false;
    }

    @Override
    final void onItemTagAction(int position, ListRowHolder view) {
        super.dispatchItemTag(position, view);
    }

    @Override
    protected final boolean isMultiSelectEnabled() {
        return true;
    }

    @Override
    public final String getPageKey() {
        return "malbum";
    }

    /**
     * Posts a BaseItemEvent naming the album at the tapped position, with its album id as the url
     * and the fixed values id 1 and size 2. The position must be a valid index into songList.
     */
    @Override
    public final void playSongAt(View v, int position) {
        AlbumItem item = (AlbumItem) this.songList.get(position);
        BaseItemEvent event = new BaseItemEvent();
        event.name = item.albumName;
        event.id = 1;
        event.url = item.albumId;
        event.size = 2;
        EventBusHelper.postEvent(event);
    }

    @Override
    protected final int getDrawerLayoutId() {
        return R.layout.layout_album_smartdrawer;
    }

    @Override
    protected final void bindDrawer(SmartDrawer drawer, final int position) {
        // The holder is stored as the drawer's tag, so the view lookups and gradient colouring run
        // only on the first bind of a drawer view, and later binds reuse them.
        AlbumDrawerHolder holder = (AlbumDrawerHolder) drawer.getTag();
        if (holder == null) {
            holder = new AlbumDrawerHolder((byte) 0);
            holder.playButton = drawer.findViewById(R.id.album_drawer_btn_play);
            holder.addToPlaylistButton = drawer.findViewById(R.id.album_drawer_btn_addto_playlist);
            holder.deleteButton = drawer.findViewById(R.id.album_drawer_btn_delete);
            ((GradientImageView) drawer.findViewById(R.id.album_drawer_gimg1)).setColors(getGradientStart(), getGradientEnd());
            ((GradientImageView) drawer.findViewById(R.id.album_drawer_gimg2)).setColors(getGradientStart(), getGradientEnd());
            ((GradientImageView) drawer.findViewById(R.id.album_drawer_gimg3)).setColors(getGradientStart(), getGradientEnd());
        }
        // Listeners are set again on every bind because a drawer can be reused for another
        // position. These read songList when clicked, so they act on whatever item is at that
        // position then.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                StatsReporter.reportMineClick("play_album");
                // The songs are fetched when the button is clicked, and a null or empty result
                // posts nothing.
                ArrayList songs = AlbumFragment.this.getModel().getAlbumSongs((AlbumItem) AlbumFragment.this.songList.get(position));
                if (songs != null && songs.size() > 0) {
                    PlayQueueRequestEvent event = new PlayQueueRequestEvent();
                    // The event gets its own shallow copy of the list, so adding to or removing
                    // from the model's list afterwards leaves the queued list unchanged.
                    event.items = (ArrayList) songs.clone();
                    event.title = "local";
                    event.end = 3;
                    EventBusHelper.postEvent(event);
                }
            }
        });
        holder.addToPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AlbumItem item = (AlbumItem) AlbumFragment.this.songList.get(position);
                MediaSource source = MediaSourceManager.getInstance().getSolution();
                // Builds an album selection from the album id, asks the current media source for
                // the matching songs and posts them in a SongListSelectionEvent.
                EventBusHelper.postEvent(new SongListSelectionEvent(source.getSongs(getActivity(), 0, source.albumSelection(item.albumId))));
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                StatsReporter.reportMineClick("album_menu_delete");
                EventBusHelper.postEvent(new DeleteAlbumEvent((AlbumItem) AlbumFragment.this.songList.get(position)));
            }
        });
        // The tag is set after the holder is filled, so the next bind of this drawer finds a
        // complete holder.
        drawer.setTag(holder);
    }

    @Override
    protected final boolean onItemLongClick(View view, int position) {
        // A null or empty list, or a position outside it, dispatches nothing, but true is still
        // returned.
        if (this.songList != null && this.songList.size() > 0 && position >= 0 && position < this.songList.size()) {
            getActivity();
            // The row view's tag must be a ListRowHolder or null, or this cast fails.
            super.dispatchItemTag(position, (ListRowHolder) view.getTag());
        }
        return true;
    }

    @Override
    protected final void registerModel() {
        getModel().addAlbumsListener(this);
    }

    @Override
    protected final void unregisterModel() {
        getModel().removeAlbumsListener(this);
    }

    @Override
    protected final ItemActionProvider createItemHelper() {
        return FolderDisplay.getInstance();
    }

    @Override
    protected final ArrayList getSongList() {
        return getModel().albums;
    }
}
