/*
 * Button handler for the no-storage dialog, which is built with auto-dismiss off, so this explicit
 * dismiss is what closes it.
 */
package com.bribeza.music.view.audio;

import com.bribeza.framework.widget.dialog.ButtonClickListener;
import com.bribeza.framework.widget.dialog.DialogHost;

final class DismissClickListener implements ButtonClickListener {
    final SettingFragment fragment;

    DismissClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogHost dialogHost) {
        dialogHost.dismiss();
    }
}
