/*
 * Positive button of the storage chooser dialog. It holds the index that was checked when the
 * dialog opened, or -1, and after dismissing, decides whether the fragment saves a new download
 * path.
 */
package com.bribeza.music.view.audio;

import com.bribeza.framework.widget.dialog.ButtonClickListener;
import com.bribeza.framework.widget.dialog.DialogHost;

final class ChangeStorageClickListener implements ButtonClickListener {
    final int selection;
    final SettingFragment fragment;

    ChangeStorageClickListener(SettingFragment fragment, int i) {
        this.fragment = fragment;
        this.selection = i;
    }

    @Override
    public final void onClick(DialogHost host) {
        host.dismiss();
        // save only when the checked storage differs from the one selected on opening
        if (this.selection < 0 || !((StorageItem) this.fragment.storages.get(this.selection)).checked) {
            this.fragment.saveDownloadPath();
        }
    }
}
