/*
 * Runs when the user confirms clearing another app's default-player setting. It opens the system
 * settings page for that app's package, logs the click and sets SettingScreen.clearPending. That
 * flag makes CancelListener skip its cancel report and makes the next RefreshEvent log whether the
 * clear worked.
 */
package com.bribeza.music.controller;

import com.bribeza.base.util.DefaultPlayerHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.widget.dialog.ButtonClickListener;
import com.bribeza.framework.widget.dialog.DialogHost;
import com.bribeza.music.MainController;

final class ConfirmListener implements ButtonClickListener {
    final SettingScreen owner;
    final String defaultPackage;

    ConfirmListener(SettingScreen presenter, String packageName) {
        owner = presenter;
        this.defaultPackage = packageName;
    }

    @Override
    public final void onClick(DialogHost dialogHost) {
        DefaultPlayerHelper.openAppSettings(((MainController) owner.manager).getActivity(), defaultPackage);
        StatsReporter.reportSettingClick("clear_def");
        owner.clearPending = true;
    }
}
