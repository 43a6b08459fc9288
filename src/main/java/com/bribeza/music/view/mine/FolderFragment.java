/*
 * Shows the model's folder list as a page with a header, whose rows open a drawer to play a
 * folder, add its songs to a playlist or delete it. Each action posts an event through
 * EventBusHelper and changes no data here. The folder is read once per bind and captured by the
 * listeners, and the folder path decides whether the delete button is shown. The page listens to
 * the model's folders between registerModel and unregisterModel.
 */
package com.bribeza.music.view.mine;

import android.view.View;

import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.widget.GradientImageView;
import com.bribeza.framework.widget.SmartDrawer;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.library.item.FolderItem;
import com.bribeza.music.model.library.store.MediaSource;
import com.bribeza.music.model.library.store.MediaSourceManager;
import com.bribeza.music.network.event.BaseItemEvent;
import com.bribeza.music.network.event.PlayQueueRequestEvent;
import com.bribeza.music.network.event.DeleteFolderEvent;
import com.bribeza.music.network.event.SongListSelectionEvent;
import com.bribeza.music.view.MediaListContract;
import com.bribeza.music.view.mine.display.ArtistDisplay;

import java.util.ArrayList;

public final class FolderFragment extends BaseSongFragment implements MediaListContract {
    @Override
    protected final boolean isCheckable() {
        return false;
    }

    @Override
    protected final boolean isShowingHeader() {
        return true;
    }

    @Override
    protected final boolean isMultiSelectEnabled() {
        return true;
    }

    @Override
    public final String getPageKey() {
        return "mfolder";
    }

    @Override
    public final void playSongAt(View v, int position) {
        // Posts a BaseItemEvent with the folder name, the folder path as the url and the fixed
        // values id 3 and size 4. The position must be a valid index into songList.
        BaseItemEvent event = new BaseItemEvent();
        event.name = ((FolderItem) this.songList.get(position)).folderName;
        event.id = 3;
        event.url = ((FolderItem) this.songList.get(position)).folderPath;
        event.size = 4;
        EventBusHelper.postEvent(event);
    }

    @Override
    protected final ItemActionProvider createItemHelper() {
        return ArtistDisplay.getInstance();
    }

    @Override
    protected final ArrayList getSongList() {
        return getModel().folders;
    }

    @Override
    final void onItemTagAction(int position, ListRowHolder view) {
        super.dispatchItemTag(position, view);
    }

    @Override
    protected final int getDrawerLayoutId() {
        return R.layout.layout_folder_smartdrawer;
    }

    @Override
    protected final void bindDrawer(SmartDrawer drawer, final int position) {
        // The holder is cached in the drawer's tag, so the folder drawer views are looked up and
        // coloured only on the first bind.
        FolderDrawerHolder holder = (FolderDrawerHolder) drawer.getTag();
        if (holder == null) {
            holder = new FolderDrawerHolder((byte) 0);
            holder.playButton = drawer.findViewById(R.id.folder_drawer_btn_play);
            holder.addToPlaylistButton = drawer.findViewById(R.id.folder_drawer_btn_addto_playlist);
            holder.deleteButton = drawer.findViewById(R.id.folder_drawer_btn_delete);
            ((GradientImageView) drawer.findViewById(R.id.folder_drawer_gimg1)).setColors(getGradientStart(), getGradientEnd());
            ((GradientImageView) drawer.findViewById(R.id.folder_drawer_gimg2)).setColors(getGradientStart(), getGradientEnd());
            ((GradientImageView) drawer.findViewById(R.id.folder_drawer_gimg3)).setColors(getGradientStart(), getGradientEnd());
        }
        // The folder and its path are captured for the listeners below, so a click acts on the
        // folder bound here and not on whatever sits at this position later.
        final FolderItem folder = (FolderItem) this.songList.get(position);
        final String path = folder.folderPath;
        // The download folder offers no delete action
        if (path.contains("YoloDownloads")) {
            // Both branches set the visibility because a drawer that was hidden for one folder may
            // be rebound to another folder, which must show delete again.
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                StatsReporter.reportMineClick("play_folder");
                // A null or empty song list posts nothing, and the queue receives a shallow copy
                // of the list.
                ArrayList songs = FolderFragment.this.getModel().getFolderSongs(folder);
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
                // The selection is built from the same folder path that was tested for the
                // download folder above.
                EventBusHelper.postEvent(new SongListSelectionEvent(source.getSongs(getActivity(), 0, source.folderSelection(path))));
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                StatsReporter.reportMineClick("folder_menu_delete");
                EventBusHelper.postEvent(new DeleteFolderEvent(folder));
            }
        });
        drawer.setTag(holder);
    }

    @Override
    protected final boolean onItemLongClick(View view, int position) {
        // A null or empty list, or a position outside it, dispatches nothing, but true is still
        // returned.
        if (this.songList != null && this.songList.size() > 0 && position >= 0 && position < this.songList.size()) {
            getActivity();
            super.dispatchItemTag(position, (ListRowHolder) view.getTag());
        }
        return true;
    }

    @Override
    protected final void registerModel() {
        getModel().addFoldersListener(this);
    }

    @Override
    protected final void unregisterModel() {
        getModel().removeFoldersListener(this);
    }
}
