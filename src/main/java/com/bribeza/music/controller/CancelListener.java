/*
 * Handles dismissal of the clear-default-player dialog. It logs a cancel only if the confirm
 * button has not set SettingScreen.clearPending, then redraws the settings view.
 */
package com.bribeza.music.controller;

import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.widget.dialog.DismissCallback;

final class CancelListener implements DismissCallback {
    final SettingScreen owner;

    CancelListener(SettingScreen presenter) {
        owner = presenter;
    }

    @Override
    public final void onDismiss() {
        if (!owner.clearPending) {
            StatsReporter.reportSettingClick("cancel_clear_def");
        }
        owner.refreshSettingsView();
    }
}
