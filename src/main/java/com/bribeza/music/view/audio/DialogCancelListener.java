/*
 * Cancel callback set on the storage chooser dialog; its body is empty, so cancelling runs no
 * extra step.
 */
package com.bribeza.music.view.audio;

import com.bribeza.framework.widget.dialog.CancelCallback;

final class DialogCancelListener implements CancelCallback {
    final SettingFragment fragment;

    DialogCancelListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCancel() {
    }
}
