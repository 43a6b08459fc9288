/*
 * Negative button of the storage chooser dialog; it only dismisses the dialog and leaves any
 * checks the user changed in the fragment's list as they are.
 */
package com.bribeza.music.view.audio;

import com.bribeza.framework.widget.dialog.ButtonClickListener;
import com.bribeza.framework.widget.dialog.DialogHost;

final class CancelClickListener implements ButtonClickListener {
    final SettingFragment fragment;

    CancelClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogHost dialogHost) {
        dialogHost.dismiss();
    }
}
