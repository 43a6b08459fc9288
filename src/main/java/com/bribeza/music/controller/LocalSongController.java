/*
 * Reacts to bus events that change the local song library. A ListRefreshEvent's count picks the
 * action: delete the songs from the database and from disk, add them to favorites, or remove them
 * from favorites or from a playlist. After a favorites change, the player view's favorite mark is
 * refreshed when the current song is among the changed items. Two other subscribers send
 * manage-screen and error events back to the MainController host. Callers reach one shared
 * instance through getInstance, which is backed by a holder class.
 */
package com.bribeza.music.controller;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.bribeza.base.util.FileUtils;
import com.bribeza.base.util.TaskScheduler;
import com.bribeza.music.MainController;
import com.bribeza.music.network.event.ErrorEvent;
import com.bribeza.music.network.event.ListRefreshEvent;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.database.SongDatabaseHelper;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.LocalModel;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.popup.YoloToast;
import com.bribeza.music.view.mine.ManageDestroyEvent;

import java.io.File;
import java.util.List;

public class LocalSongController extends BasePresenter {
    private static final String TAG = LocalSongController.class.getSimpleName();

    /**
     * Package-private so that LocalSongControllerHolder can create the single instance.
     */
    LocalSongController() {
    }

    /**
     * The instance is built when LocalSongControllerHolder is first loaded, which happens on the
     * first call here.
     */
    public static LocalSongController getInstance() {
        return LocalSongControllerHolder.INSTANCE;
    }

    @Subscribe
    public void onSongsChanged(ListRefreshEvent listRefreshEvent) {
        final List<MusicItem> items = listRefreshEvent.items;

        // Read before the switch because cases 2 and 3 check whether this song is among the
        // event's items; contains uses MusicItem's equals.
        final MusicItem music = getModel().getMusicModel().getPlayback().getCurrentSong();
        switch (listRefreshEvent.count) {
            case 1:
                // Case 1 deletes one database row per item, matched on the data column against
                // each item's file path.
                SQLiteDatabase db = SongDatabaseHelper.getInstance().getWritableDatabase();
                // For three items the loop builds "data IN (?,?,?)" and fills args with the three
                // paths, so the paths go in as bound arguments rather than into the SQL text.
                StringBuilder sb = new StringBuilder("data IN (");
                String[] args = new String[items.size()];
                for (int i = 0; i < items.size(); i++) {
                    sb.append('?');
                    if (i != items.size() - 1) {
                        sb.append(",");
                    }
                    args[i] = items.get(i).getFilepath();
                }
                // count is the number of rows actually removed, and it fills the placeholder in
                // the success toast; it can be lower than items.size() when some paths had no row.
                int count = db.delete("songs", sb.append(')').toString(), args);
                // The local broadcast tells receivers in this process that the song table has
                // changed.
                LocalBroadcastManager.getInstance(com.uc.crashsdk.AppContextHolder.getAppContext()).sendBroadcast(new Intent("ACTION_DB_DATA_CHANGED"));
                YoloToast.makeText(com.uc.crashsdk.AppContextHolder.appContext, String.format(com.uc.crashsdk.AppContextHolder.appContext.getResources().getString(R.string.manage_delete_success), count), Toast.LENGTH_LONG).toast.show();
                // The files themselves are removed in the background once the rows are gone.
                TaskScheduler.post(0, new Runnable() {
                    @Override
                    public final void run() {
                        // items is the same final list whose rows were just deleted, so the files
                        // removed match the rows removed.
                        for (MusicItem item : items) {
                            FileUtils.deleteAndNotify(new File(item.getFilepath()));
                        }
                    }
                });
                break;
            case 2:
                // Case 2 hands the whole list to LocalModel to be added to favorites.
                getModel().getLocalModel().addFavorites(items);
                if (items.contains(music)) {
                    // The mark is read back from MusicDao for the current song's path, so it shows
                    // the stored state after the change.
                    getViewHolder().musicFragment.getPlayerView().setFavorite(MusicDao.isFavorite(music.getFilepath()));
                }
                break;
            case 3:
                // A tag of "favorite" targets favorites; any other tag is treated as a playlist
                // id. The tag must not be null here.
                String type = listRefreshEvent.tag;
                if (type.equals("favorite")) {
                    LocalModel localModel = getModel().getLocalModel();
                    int del_num = MusicDao.deleteFavorites(items);
                    // Favorites listeners are notified only when at least one row was deleted; a
                    // del_num of 0 sends nothing.
                    if (del_num > 0) {
                        localModel.notifyFavoritesListeners();
                    }
                    if (items.contains(music)) {
                        getViewHolder().musicFragment.getPlayerView().setFavorite(MusicDao.isFavorite(music.getFilepath()));
                    }
                } else {
                    // Here tag is used as the playlist id in the playlist store.
                    getModel().playlistStore.removeSongsFromPlaylist(type, items);
                }
                break;
        }

    }

    @Subscribe
    public void onMineAction(ManageDestroyEvent manageDestroyEvent) {
        // Only type 1 is handled: it pops the current screen on the MainController host. Other
        // types do nothing.
        switch (manageDestroyEvent.type) {
            case 1:
                ((MainController) manager).pop();
                break;
        }
    }

    /**
     * Any ErrorEvent moves the host's view holder back one step.
     */
    @Subscribe
    public void onNavigateBack(ErrorEvent errorEvent) {
        ((MainController) manager).getViewHolder().goBack();
    }
}
