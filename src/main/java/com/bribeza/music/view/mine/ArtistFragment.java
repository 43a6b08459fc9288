/*
 * Shows the model's artist list as a page whose rows open a drawer with play, add-to-playlist and
 * delete buttons, and each button posts an event through EventBusHelper. It reuses the album
 * drawer layout, so the button and gradient view ids are the album_drawer ones. The page joins the
 * model's artistListeners between registerModel and unregisterModel, and getSongList returns the
 * model's artists list.
 */
package com.bribeza.music.view.mine;

import android.view.View;

import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.widget.GradientImageView;
import com.bribeza.framework.widget.SmartDrawer;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.LocalModel;
import com.bribeza.music.model.library.item.ArtistItem;
import com.bribeza.music.model.library.store.MediaSource;
import com.bribeza.music.model.library.store.MediaSourceManager;
import com.bribeza.music.network.event.BaseItemEvent;
import com.bribeza.music.network.event.PlayQueueRequestEvent;
import com.bribeza.music.network.event.DeleteArtistEvent;
import com.bribeza.music.network.event.SongListSelectionEvent;
import com.bribeza.music.view.MediaListContract;
import com.bribeza.music.view.mine.display.AlbumDisplay;

import java.util.ArrayList;

public final class ArtistFragment extends BaseSongFragment implements MediaListContract {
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
        return "martist";
    }

    @Override
    public final void playSongAt(View v, int position) {
        // Posts a BaseItemEvent for the artist at the given position, with the artist id as the
        // url and the fixed values id 2 and size 3. The position must be a valid index into
        // songList.
        ArtistItem item = (ArtistItem) this.songList.get(position);
        BaseItemEvent event = new BaseItemEvent();
        event.name = item.artistName;
        event.id = 2;
        event.url = item.artistId;
        event.size = 3;
        EventBusHelper.postEvent(event);
    }

    @Override
    protected final int getDrawerLayoutId() {
        return R.layout.layout_album_smartdrawer;
    }

    @Override
    protected final void bindDrawer(SmartDrawer drawer, final int position) {
        // The holder is cached in the drawer's tag, so view lookups and gradient setup happen only
        // on the first bind of each drawer view.
        ArtistDrawerHolder holder = (ArtistDrawerHolder) drawer.getTag();
        if (holder == null) {
            holder = new ArtistDrawerHolder((byte) 0);
            holder.playButton = drawer.findViewById(R.id.album_drawer_btn_play);
            holder.addToPlaylistButton = drawer.findViewById(R.id.album_drawer_btn_addto_playlist);
            holder.deleteButton = drawer.findViewById(R.id.album_drawer_btn_delete);
            ((GradientImageView) drawer.findViewById(R.id.album_drawer_gimg1)).setColors(getGradientStart(), getGradientEnd());
            ((GradientImageView) drawer.findViewById(R.id.album_drawer_gimg2)).setColors(getGradientStart(), getGradientEnd());
            ((GradientImageView) drawer.findViewById(R.id.album_drawer_gimg3)).setColors(getGradientStart(), getGradientEnd());
        }
        // The item is captured when the drawer is bound, so all three buttons act on this artist
        // even if songList changes before the click. Binding the drawer again replaces all three
        // listeners.
        final ArtistItem item = (ArtistItem) this.songList.get(position);
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                StatsReporter.reportMineClick("play_artist");
                // A null or empty song list posts nothing. Otherwise the queue event gets a
                // shallow copy of the list.
                ArrayList songs = ArtistFragment.this.getModel().getArtistSongs(item);
                if (songs != null && songs.size() > 0) {
                    PlayQueueRequestEvent event = new PlayQueueRequestEvent();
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
                MediaSource source = MediaSourceManager.getInstance().getSolution();
                // Queries the current media source with an artist selection built from the artist
                // id and posts the result for playlist selection.
                EventBusHelper.postEvent(new SongListSelectionEvent(source.getSongs(getActivity(), 0, source.artistSelection(item.artistId))));
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                StatsReporter.reportMineClick("artist_menu_delete");
                EventBusHelper.postEvent(new DeleteArtistEvent(item));
            }
        });
        drawer.setTag(holder);
    }

    @Override
    protected final boolean onItemLongClick(View view, int position) {
        // A null or empty list, or a position outside it, dispatches nothing, yet true is returned
        // in either case.
        if (this.songList != null && this.songList.size() > 0 && position >= 0 && position < this.songList.size()) {
            getActivity();
            super.dispatchItemTag(position, (ListRowHolder) view.getTag());
        }
        return true;
    }

    @Override
    protected final void registerModel() {
        LocalModel model = getModel();
        // The contains check stops the fragment from being added twice when registration is
        // repeated.
        if (this != null && !model.artistListeners.contains(this)) {
            model.artistListeners.add(this);
        }
    }

    @Override
    protected final void unregisterModel() {
        LocalModel model = getModel();
        // The fragment is removed only if it is present, so calling this again after removal does
        // nothing.
        if (this != null && model.artistListeners.contains(this)) {
            model.artistListeners.remove(this);
        }
    }

    @Override
    protected final ItemActionProvider createItemHelper() {
        return AlbumDisplay.getInstance();
    }

    @Override
    protected final ArrayList getSongList() {
        return getModel().artists;
    }
}
