/*
 * Shows the songs of one playlist, named by the "id" argument, as a list whose rows open a drawer
 * with remove, ringtone and rename actions. Remove drops the row locally and posts a
 * TitleChangeEvent with the playlist id and song. Ringtone posts a SetRingtoneEvent. Rename opens
 * a dialog, saves the new title through the media source and broadcasts a data change. The empty
 * state is inflated lazily from a ViewStub found in createContentView. Its button and the nav
 * bar's add button both post a PageEvent with the playlist id, while PlaylistDetailFragment
 * supplies the songs and model registration.
 */
package com.bribeza.music.view.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribeza.base.util.StringUtils;
import com.tool.theme.Theme;
import com.tool.theme.ThemeManager;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.widget.EmptyView;
import com.bribeza.framework.widget.GradientImageView;
import com.bribeza.framework.widget.SmartDrawer;
import com.bribeza.framework.widget.dialog.AlertDialogBuilder;
import com.bribeza.framework.widget.dialog.ButtonClickListener;
import com.bribeza.framework.widget.dialog.CancelCallback;
import com.bribeza.framework.widget.dialog.CancelableDialog;
import com.bribeza.framework.widget.dialog.DialogBuilder;
import com.bribeza.framework.widget.dialog.DialogHost;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.library.store.MediaSourceManager;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.network.event.SetRingtoneEvent;
import com.bribeza.music.network.event.ErrorEvent;
import com.bribeza.music.network.event.PageEvent;
import com.bribeza.music.network.event.TitleChangeEvent;
import com.bribeza.music.network.request.SongItemRequest;
import com.bribeza.music.view.NaviBarHost;
import com.bribeza.music.view.StatusBarHolder;
import com.bribeza.music.view.mine.display.SongDisplay;

public abstract class LocalPlaylistFragment extends LocalSongFragment implements StatusBarHolder, NaviBarHost {

    /**
     * Found in createContentView, so showEmptyView depends on that having run first; kept because
     * an inflated ViewStub leaves the view hierarchy.
     */
    private ViewStub emptyStub;

    @Override
    public final String getPageKey() {
        return "flocalplaylist";
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = super.createContentView(inflater, container, savedInstanceState);
        emptyStub = (ViewStub) rootView.findViewById(R.id.empty);

        return rootView;
    }

    @Override
    protected final ItemActionProvider createItemHelper() {
        return SongDisplay.getInstance();
    }

    @Override
    final void onItemTagAction(int tag, ListRowHolder e) {
        // Routes row tag actions straight to the base class dispatch with no extra handling.
        super.dispatchItemTag(tag, e);
    }

    @Override
    protected final void showEmptyView() {
        contentView.setVisibility(View.GONE);
        // The empty view is inflated and themed only on the first call; later calls just make the
        // existing view visible again.
        if (emptyView == null) {
            emptyView = (EmptyView) emptyStub.inflate();
            // Ensures the tool context is initialized before the theme manager is asked for the
            // current theme.
            com.tool.android.AppContext.checkInitialized();
            emptyView.applyTheme(ThemeManager.getInstance().getCurrentTheme());
            ((TextView) emptyView.findViewById(R.id.description))
                    .setText(R.string.playlist_empty_description);
            ((Button) emptyView.findViewById(R.id.btn_refresh))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public final void onClick(View v) {
                            // Posts the same PageEvent as the nav bar's add button, carrying the
                            // playlist id from the arguments.
                            PageEvent pageEvent = new PageEvent();
                            pageEvent.label = getArguments().getString("id");
                            EventBusHelper.postEvent(pageEvent);
                        }
                    });
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected final void hideEmptyView() {
        contentView.setVisibility(View.VISIBLE);
        // Hides the empty view through its stub, because a ViewStub passes visibility changes on
        // to the view it inflated.
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            emptyStub.setVisibility(View.GONE);
        }
    }

    @Override
    protected final String getSourceName() {
        return "local";
    }

    @Override
    public final void attachNaviBar(View naviBar) {
        // The back button posts an ErrorEvent rather than handling navigation here.
        final View backButton = naviBar.findViewById(R.id.back_btn);
        ((ImageView) backButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                EventBusHelper.postEvent(new ErrorEvent());
            }
        });
        ((TextView) naviBar.findViewById(R.id.local_secondary_title)).setText(getArguments().getString("title"));
        // Reuses the generic menu button as an add button by swapping in the playlist_add icon and
        // making it visible.
        final ImageView menuButton = (ImageView) naviBar.findViewById(R.id.btn_local_menu);
        menuButton.setImageResource(R.drawable.playlist_add);
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                PageEvent pageEvent = new PageEvent();
                pageEvent.label = getArguments().getString("id");
                EventBusHelper.postEvent(pageEvent);
            }
        });
    }

    @Override
    protected final boolean hasSmartDrawer() {
        return true;
    }

    @Override
    protected final int getDrawerLayoutId() {
        return R.layout.layout_favorite_smartdrawer;
    }

    @Override
    protected final void bindDrawer(SmartDrawer drawer, final int position) {
        //setup buttons
        DrawerTag tag = (DrawerTag) drawer.getTag();
        // View lookups and gradient colouring run only when the drawer has no cached tag yet; the
        // tag is stored back at the end, so a reused drawer skips this block.
        if (tag == null) {
            tag = new DrawerTag();
            tag.removeFavButton = drawer
                    .findViewById(R.id.favorite_drawer_btn_remove_fav);
            tag.ringtoneButton = drawer.findViewById(R.id.favorite_drawer_btn_ringtone);
            tag.renameButton = drawer.findViewById(R.id.favorite_drawer_btn_rename);

            ((GradientImageView) drawer.findViewById(R.id.favorite_drawer_gimg1)).setColors(getGradientStart(), getGradientEnd());
            ((GradientImageView) drawer.findViewById(R.id.favorite_drawer_gimg2)).setColors(getGradientStart(), getGradientEnd());
            ((GradientImageView) drawer.findViewById(R.id.favorite_drawer_gimg3)).setColors(getGradientStart(), getGradientEnd());
        }

        //add click listeners
        final String playlistId = getArguments().getString("id");
        // Listeners are replaced on every bind, so each one captures the item and position of the
        // row currently bound to this drawer.
        final MusicItem item = (MusicItem) songList.get(position);
        tag.removeFavButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                StatsReporter.reportMineClick("pl_rem_single");
                // The event is built from the item before the row is removed by position, so it
                // still names the removed song.
                TitleChangeEvent titleChangeEvent = new TitleChangeEvent(playlistId, item);
                songList.remove(position);
                adapter.notifyDataSetChanged();
                // Re-checks the empty state after removal, so deleting the last song can switch
                // the screen to the empty view.
                updateEmptyState();
                EventBusHelper.postEvent(titleChangeEvent);
            }
        });

        tag.ringtoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                StatsReporter.reportMineClick("set_ringtone");
                SetRingtoneEvent setRingtoneEvent = new SetRingtoneEvent();
                setRingtoneEvent.song = item;
                EventBusHelper.postEvent(setRingtoneEvent);
            }
        });

        tag.renameButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                StatsReporter.reportMineClick("rename");
                DialogBuilder dialogBuilder = new AlertDialogBuilder(getActivity());
                dialogBuilder.setTitle(R.string.rename_dialog_title);
                // The edit field starts with the current title, so pressing OK without typing
                // counts as an unchanged name.
                dialogBuilder.setEditText(item.getTitle());
                dialogBuilder.setPositiveButton(android.R.string.ok, new ButtonClickListener() {

                    @Override
                    public final void onClick(DialogHost dlgHost) {
                        String name = ((EditText) dlgHost.findViewById(R.id.shalog_edittext))
                                .getText().toString();
                        // An empty name shows a toast; a name equal to the old title only reports
                        // a failure, for example "Song A" kept as "Song A" saves nothing.
                        if (StringUtils.isEmpty(name)) {
                            StatsReporter
                                    .reportMineClick("rename_fail");
                            Toast.makeText(getActivity(), "Invalid rename!", Toast.LENGTH_SHORT)
                                    .show();
                        } else if (name.equals(item.getTitle())) {
                            StatsReporter
                                    .reportMineClick("rename_fail");
                        } else {
                            StatsReporter
                                    .reportMineClick("rename_succ");
                            // The title is set on the shared item before saving, so updateSong
                            // writes the new name.
                            item.setTitle(name);
                            //save into db
                            MediaSourceManager.getInstance().getSolution().updateSong(item);
                            //refresh content
                            LocalBroadcastManager.getInstance(AppContext.appContext).sendBroadcast(new Intent("ACTION_DB_DATA_CHANGED"));
                            //refresh UI
                            MusicItem current = getPlaybackHost().getCurrentSong();
                            // Only when the renamed song is the one currently playing are the
                            // playback UI and service asked to refresh.
                            if (current != null && current.equals(item)) {
                                EventBusHelper.postEvent(new SongItemRequest(2, item));
                                AppContext.context.sendBroadcast(new Intent("com.bribeza.music.PlaybackService.internal.update"));
                            }
                        }
                    }
                });
                dialogBuilder.setNegativeButton(android.R.string.cancel, new ButtonClickListener() {

                    @Override
                    public final void onClick(DialogHost dlgHost) {
                        StatsReporter
                                .reportMineClick("rename_cancle");
                    }
                });
                // Dismissing the dialog by cancelling is reported the same way as pressing the
                // cancel button.
                dialogBuilder.cancelListener = new CancelCallback() {

                    @Override
                    public final void onCancel() {
                        StatsReporter
                                .reportMineClick("rename_cancle");
                    }
                };
                // Creating the dialog returns a host whose inner dialog must be shown explicitly.
                CancelableDialog dlgHost = dialogBuilder.createDialog();
                dlgHost.dialog.show();
            }
        });

        // Stores the tag, so the next bind of this drawer finds the cached buttons.
        drawer.setTag(tag);
    }

    @Override
    public final void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // The empty view is themed here only if it has already been inflated; otherwise
        // showEmptyView themes it when it is created.
        if (emptyView != null) {
            emptyView.applyTheme(theme);
        }
    }
}
