/*
 * Opens the create-playlist dialog from the playlist header's add button. The dialog is themed,
 * shows a name input, and stays open until a non-empty name is entered or Cancel is pressed. A
 * valid name becomes a new PlaylistItem, which is inserted through the fragment's PlaylistStore.
 */
package com.bribeza.music.view.homepage;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tool.android.AppContext;
import com.tool.theme.ThemeManager;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.framework.widget.dialog.AlertDialogBuilder;
import com.bribeza.framework.widget.dialog.BaseDialog;
import com.bribeza.framework.widget.dialog.ButtonClickListener;
import com.bribeza.framework.widget.dialog.CancelCallback;
import com.bribeza.framework.widget.dialog.DialogBuilder;
import com.bribeza.framework.widget.dialog.DialogHost;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.playlist.PlaylistItem;

final class PlaylistHeaderClickListener implements View.OnClickListener {

    /**
     * Used for the dialog's context, the toast, and the playlist store.
     */
    final HomeFragment fragment;

    PlaylistHeaderClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        StatsReporter.reportMineClick("pl_add_btn");

        DialogBuilder builder = new AlertDialogBuilder(this.fragment.getActivity());
        builder.setTitle(R.string.create_playlist);
        AppContext.checkInitialized();
        // The current theme is passed to the builder, so the dialog matches the app's colors.
        builder.skin = ThemeManager.getInstance().getCurrentTheme();
        builder.showPlaylistInput();
        builder.iconResId = R.drawable.shalog_icon_create;
        // The buttons do not close the dialog themselves. Each handler below calls dismiss, so an
        // invalid name can keep the dialog open.
        builder.autoDismiss = false;
        builder.setPositiveButton(R.string.create, new ButtonClickListener() {
            @Override
            public final void onClick(DialogHost dialogHost) {
                EditText editText = (EditText)dialogHost.findViewById(R.id.shalog_edittext);
                String str = editText.getText().toString();
                // An empty name shows a toast and leaves the dialog open for another try.
                if (StringUtils.isEmpty(str)) {
                    Toast.makeText(fragment.getActivity(), "Invalid rename!", Toast.LENGTH_SHORT).show();
                } else {
                    PlaylistItem playlistItem = new PlaylistItem();
                    playlistItem.title = str;
                    // Only the title is set before the item is handed to the store.
                    fragment.getPlaylistModel().insertPlaylist(playlistItem);
                    dialogHost.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new ButtonClickListener() {
            @Override
            public final void onClick(DialogHost dialogHost) {
                dialogHost.dismiss();
            }
        });
        // Cancelling by back or outside touch runs this empty callback and takes no further
        // action.
        builder.cancelListener = new CancelCallback() {
            @Override
            public final void onCancel() {
            }
        };
        BaseDialog baseDialog = builder.createDialog();
        baseDialog.dialog.show();
        // The soft-input mode is set after show, once the dialog's window is on screen.
        baseDialog.dialog.getWindow().setSoftInputMode(5);
    }
}
