/*
 * Shows the local songs held in LocalModel.songs as a list, with a title-bar header for play-all
 * and the song count, a swipe drawer on each row and an indicator on the row now playing. Taps
 * post a PlayQueueRequestEvent through EventBusHelper instead of calling the player. Drawer
 * buttons post add-to-list, ringtone and delete events, and rename edits the song in place.
 * onResume registers the fragment as a sort listener, playlist callback and playback-state
 * listener, and onPause removes all three, so it only gets callbacks while resumed. The indicator
 * view found during binding is kept weakly and updated later by onPlaybackStateChanged.
 */
package com.bribeza.music.view.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribeza.base.util.StringUtils;
import com.tool.theme.Theme;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.ScreenUtil;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.widget.GradientImageView;
import com.bribeza.framework.widget.PlayingIndicator;
import com.bribeza.framework.widget.SmartDrawer;
import com.bribeza.framework.widget.dialog.AlertDialogBuilder;
import com.bribeza.framework.widget.dialog.BaseDialog;
import com.bribeza.framework.widget.dialog.ButtonClickListener;
import com.bribeza.framework.widget.dialog.CancelCallback;
import com.bribeza.framework.widget.dialog.DialogBuilder;
import com.bribeza.framework.widget.dialog.DialogHost;
import com.bribeza.music.network.event.SetRingtoneEvent;
import com.bribeza.music.network.event.PlayQueueRequestEvent;
import com.bribeza.music.network.event.DeleteSongEvent;
import com.bribeza.music.network.event.SongListSelectionEvent;
import com.bribeza.music.network.request.SongItemRequest;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.LocalModel;
import com.bribeza.music.model.library.store.MediaSourceManager;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.service.playback.PlaybackClient;
import com.bribeza.music.view.mine.display.SongDisplay;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LocalSongFragment extends BaseSongFragment implements PlaybackStateListener, PlayListCallback, ListViewConfigurer {
   
    /**
     * Selects the stats label reported in playSongAt: values 1 to 7 each map to a label, and any
     * other value reports nothing.
     */
    protected int sourceType = 1;
    
    private View titleBar;
    /**
     * Indicator of the row last found to be playing, held weakly so a detached row view is not
     * kept alive. It starts empty, so onPlaybackStateChanged does nothing until
     * refreshPlayingIndicator finds a match.
     */
    private WeakReference indicatorRef = new WeakReference<>(null);
    private TextView songCountText;

    @Override
    protected final void updateSongCount() {
        super.updateSongCount();
        // Skipped while the fragment is detached or before setupListView has created the count
        // view.
        if (isAdded() && songCountText != null) {
            int count = songList != null ? songList.size() : 0;
            // Counts above 9999 show as "9999+". Otherwise the plural resource picks its form from
            // the count, so 1 gets the singular form and 12 the plural, each with the number
            // filled in.
            String totalCountStr = count > 9999 ? "9999+" : AppContext.getResources().getQuantityString(R.plurals.quantity_song, count, count);
            songCountText.setText(totalCountStr);
        }
    }
    
    /**
     * Tapping the row of the current song, matched by file path, takes the pause branch. Any other
     * row posts a PlayQueueRequestEvent that starts playback of the whole list at that row.
     */
    @Override
    public final void playSongAt(View item, int position) {
        // An empty list returns before any stats are reported.
        if (songList == null || songList.size() <= 0) {
            return;
        }
        switch (sourceType) {
            case 1:
                StatsReporter.reportMineClick("play");
                break;
            case 2:
                StatsReporter.reportMineClick("albumplay");
                break;
            case 3:
                StatsReporter.reportMineClick("artistplay");
                break;
            case 4:
                StatsReporter.reportMineClick("folderplay");
                break;
            case 5:
                StatsReporter.reportMineClick("favplay");
                break;
            case 6:
                StatsReporter.reportMineClick("local_search_play");
                break;
            case 7:
                StatsReporter.reportMineClick("plplay");
                break;
            default :
                break;
        }
        
        // The stats click is already reported by this point, even when the position turns out to
        // be out of range.
        if (position >= 0 && position < songList.size()) {
            MusicItem item1 = (MusicItem) songList.get(position);
            PlaybackClient player = getPlaybackHost().logStack().getMusicModel().getPlayback();
            MusicItem musicItem = player.getCurrentSong();

            // The current song is matched by file path, not by object identity, so a different
            // MusicItem instance for the same file still counts as current.
            if (item1 != null && musicItem != null && item1.getFilepath().equals(musicItem.getFilepath())) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.pause();
                }
            } else {
                // request to start playback channel:
                PlayQueueRequestEvent event = new PlayQueueRequestEvent();
                event.end = 3;
                // The event gets a shallow copy of the list, so later changes to songList do not
                // alter the queued list. The items themselves are shared.
                event.items = (ArrayList<MusicItem>) songList.clone();
                event.title = getSourceName();
                // The start index is the tapped row. The play-all handler leaves it unset.
                event.start = position;
                EventBusHelper.postEvent(event);
            }
        }
    }
    
    @Override
    void onItemTagAction(int position, ListRowHolder tag) {
        super.dispatchItemTag(position, tag);
    }
    
    protected String getSourceName() {
        return "local";
    }

    @Override
    protected boolean hasLocalData() {
        // A nonzero sortOrder counts as having local data. SongListAdapter draws alphabetical
        // section headers only when this returns false.
        return getModel().sortOrder != 0;
    }
    
    @Override
    public void setupListView(LayoutInflater inflater, ListView listView) {
        // The header is inflated against listView for its layout params but not attached;
        // addHeaderView attaches it. Adding it shifts list positions by one, which
        // SongListAdapter's section methods undo with getHeaderViewsCount.
        titleBar = inflater.inflate(R.layout.local_list_title_bar, listView, false);
        listView.addHeaderView(titleBar);
        RelativeLayout playAll = (RelativeLayout)titleBar.findViewById(R.id.local_btn_playall);
        songCountText = (TextView)titleBar.findViewById(R.id.local_list_titlebar_right_text);
        playAll.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                StatsReporter.reportMineClick("playall");
                // Play-all queues the whole list like a row tap, but without a start index.
                if (songList != null && songList.size() > 0) {
                    PlayQueueRequestEvent evt = new PlayQueueRequestEvent();
                    evt.items = (ArrayList<MusicItem>)songList.clone();
                    evt.title = getSourceName();
                    evt.end = 3;
                    EventBusHelper.postEvent(evt);
                }
            }
        });
    }
    
    @Override
    public String getPageKey() {
        return "msong";
    }
    
    @Override
    protected boolean supportsSorting() {
        return false;
    }
    
    @Override
    public final void refreshAdapter() {
        // Skipped while the adapter is not yet created or the fragment is detached.
        if (adapter!=null && isAdded() ) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void refreshPlayingIndicator(int position, View playingIndicator) {
        // Positions past the end of the list, and calls while detached, leave the indicator
        // unchanged.
        if (songList == null || songList.size() <= position) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        MusicItem item = (MusicItem) songList.get(position);
        PlaybackClient player = getPlaybackHost().logStack().getMusicModel().getPlayback();
        MusicItem musicItem = player.getCurrentSong();

        // Matching is by file path, as in playSongAt.
        if (item != null && musicItem != null && item.getFilepath().equals(musicItem.getFilepath())) {
            PlayingIndicator indicator = (PlayingIndicator) playingIndicator;
            indicator.setVisibility(View.VISIBLE);
            // Remembers this row's indicator so a later playback-state change can update it
            // without rebinding the row. State 1 means playing and state 2 paused.
            indicatorRef = new WeakReference<>(indicator);
            if (player.isPlaying()) {
                indicator.setState(1);
            } else {
                indicator.setState(2);
            }
        } else {
            // Other rows must hide the indicator explicitly, because a recycled row view may still
            // show one from its previous song.
            playingIndicator.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        refreshAdapter();
        LocalModel model = getModel();
        // The contains check stops a second registration when onResume runs again.
        if ( this != null && !model.sortListeners.contains(this)) {
            model.sortListeners.add(this);
        }
        // These registrations are paired with the removals in onPause.
        getPlaybackHost().addPlayListCallback(this);
        getPlaybackHost().addPlaybackStateListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalModel model = getModel();
        if ( this != null && model.sortListeners.contains(this)) {
            model.sortListeners.remove(this);
        }
        getPlaybackHost().removePlayListCallback(this);
        getPlaybackHost().removePlaybackStateListener(this);
    }

    @Override
    protected final boolean onItemLongClick(View item, int position) {
        // Only a valid position dispatches the row's action, the same one the row arrow triggers
        // through onItemTagAction. Returning true consumes the long click in every case.
        if (songList!=null && songList.size() > 0 && position >= 0 && position < songList.size()) {
            Context context = this.getActivity();
            ListRowHolder tag= (ListRowHolder) item.getTag();
            onItemTagAction(position, tag);
        }
        return true;
    }
    
    @Override
    protected ItemActionProvider createItemHelper() {
        // SongListAdapter calls this many times per row to get labels, summaries, image paths and
        // flags for each item, so it returns the shared SongDisplay instance.
        return SongDisplay.getInstance();
    }

    @Override
    protected ArrayList getSongList() {
        // The list comes straight from the model's songs field, not from a copy.
        return (getModel()).songs;
    }

    @Override
    protected void registerModel() {
        getModel().addSongsListener(this);
    }
    
    @Override
    protected void unregisterModel() {
        getModel().removeSongsListener(this);
    }
    
    @Override
    protected boolean hasSmartDrawer() {
        return true;
    }
    
    @Override
    protected int getDrawerLayoutId() {
        return R.layout.layout_music_smartdrawer;
    }
    
    @Override
    protected void bindDrawer(SmartDrawer drawer, int position) {
        // The holder is cached in the drawer's tag at the end of this method. Button lookup and
        // gradient tinting therefore happen only on the drawer's first bind.
        DrawerHolder holder = (DrawerHolder) drawer.getTag();
        if(null == holder) {
            holder = new DrawerHolder();
            holder.favButton = drawer.findViewById(R.id.music_drawer_btn_fav);
            holder.ringtoneButton = drawer.findViewById(R.id.music_drawer_btn_ringtone);
            holder.deleteButton = drawer.findViewById(R.id.music_drawer_btn_delete);
            holder.renameButton = drawer.findViewById(R.id.music_drawer_btn_rename);
            ((GradientImageView) drawer.findViewById(R.id.music_drawer_gimg1)).setColors(getGradientStart(), getGradientEnd());
            ((GradientImageView) drawer.findViewById(R.id.music_drawer_gimg2)).setColors(getGradientStart(), getGradientEnd());
            ((GradientImageView) drawer.findViewById(R.id.music_drawer_gimg3)).setColors(getGradientStart(), getGradientEnd());
            ((GradientImageView) drawer.findViewById(R.id.music_drawer_gimg4)).setColors(getGradientStart(), getGradientEnd());
        }
        // Listeners are replaced on every bind and capture this row's song, so a recycled drawer
        // always acts on the song it currently shows.
        final MusicItem song = (MusicItem) songList.get(position);
        holder.favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.reportMineClick("pl_add_to_single");
                EventBusHelper.postEvent(new SongListSelectionEvent(song));
            }
        });
        holder.ringtoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.reportMineClick("set_ringtone");
                SetRingtoneEvent evt = new SetRingtoneEvent();
                evt.song = song;
                EventBusHelper.postEvent(evt);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.reportMineClick("menu_delete");
                EventBusHelper.postEvent(new DeleteSongEvent(song));
            }
        });
        holder.renameButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(final View v) {
                StatsReporter.reportMineClick("rename");
                DialogBuilder builder = new AlertDialogBuilder(getActivity());
                builder.setTitle(R.string.rename_dialog_title);
                builder.setEditText(song.getTitle());
                // Puts the cursor after the current title, or at 0 when the title is null.
                builder.setEditSelection(song.getTitle() != null ? song.getTitle().length() : 0);
                // Keeps the dialog open after OK, so an empty name leaves it showing. The positive
                // handler dismisses it itself once the name is not empty.
                builder.autoDismiss = false;
                builder.setPositiveButton(android.R.string.ok, new ButtonClickListener() {
                    
                    @Override
                    public void onClick(DialogHost host) {
                        EditText editText = (EditText) host.findViewById(R.id.shalog_edittext);
                        String newName = editText.getText().toString();
                        // An empty name shows a toast and leaves the dialog open for another try.
                        if (StringUtils.isEmpty(newName)) {
                            StatsReporter.reportMineClick("rename_fail");
                            Toast.makeText(
                                    getActivity(), "Invalid rename!", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            String oldname = song.getTitle();
                            // An unchanged name is reported as a failure, but the dialog still
                            // closes with nothing written.
                            if (newName.equals(oldname)) {
                                StatsReporter.reportMineClick("rename_fail");
                            } else {
                                StatsReporter.reportMineClick("rename_succ");
                                // The title is changed on the in-memory item, saved through the
                                // media source, and announced with a local broadcast so other
                                // listeners can reload.
                                song.setTitle(newName);
                                MediaSourceManager.getInstance().getSolution().updateSong(song);
                                LocalBroadcastManager.getInstance(AppContext.appContext).sendBroadcast(
                                        new Intent("ACTION_DB_DATA_CHANGED"));
                                MusicItem playItem = getPlaybackHost().logStack().getMusicModel().getPlayback().getCurrentSong();

                                // sync with PlaybackService:
                                if (playItem!=null && playItem.equals(song)) {
                                    EventBusHelper.postEvent(new SongItemRequest(2, song));
                                    AppContext.context.sendBroadcast(new Intent(
                                            "com.bribeza.music.PlaybackService.internal.update"));
                                }
                            }
                            host.dismiss();
                        }
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new ButtonClickListener() {
                    @Override
                    public void onClick(DialogHost host) {
                        host.dismiss();
                        StatsReporter.reportMineClick("rename_cancle");
                    }
                });
                // Cancelling the dialog reports the same stats label as the cancel button.
                builder.cancelListener = new CancelCallback() {
                    @Override
                    public void onCancel() {
                        StatsReporter.reportMineClick("rename_cancle");                        
                    }
                };
                BaseDialog dialog = builder.createDialog();
                Dialog dialog2 = dialog.dialog;
                // The dialog is shown before its soft-input mode is set. That mode forces the
                // keyboard open so the name can be edited at once.
                dialog2.show();
                dialog2.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
        drawer.setTag(holder);
    }

    @Override
    public final void onPlaybackStateChanged(boolean isPlaying) {
        // The referenced indicator may be unset or already collected, and then nothing happens.
        PlayingIndicator pi = (PlayingIndicator) indicatorRef.get();
        if (pi != null) {
            if (isPlaying) pi.setState(1);
            else pi.setState(2);
        }
    }
    
    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // titleBar stays null until setupListView runs, so header colours are applied only after
        // the header exists.
        if (this instanceof ListViewConfigurer && titleBar!=null) {
            int playTrianhleColor = theme.getColor(-1004660672);
            GradientImageView playAllImage = (GradientImageView)titleBar.findViewById(R.id.local_play_all_image);
            playAllImage.setColor(playTrianhleColor);
            int playAllTextColor = theme.getColor(491544169);
            TextView playAllText = (TextView)titleBar.findViewById(R.id.local_play_all_txt);
            playAllText.setTextColor(playAllTextColor);
            int titleCountColor = theme.getColor(-1330560679);
            TextView titleCount = (TextView)titleBar.findViewById(R.id.local_list_titlebar_right_text);
            titleCount.setTextColor(titleCountColor);
        }
        int dividerSpace = theme.getColor(1030992334);
        listView.setDivider(new ColorDrawable(dividerSpace));
        listView.setDividerHeight(ScreenUtil.getDimen(R.dimen.divider_height));
        // Setting the adapter again makes the list drop its recycled rows. SongListAdapter applies
        // theme colours only when it inflates a row, so the rebuilt rows pick up the new theme.
        listView.setAdapter(adapter);
    }
}
