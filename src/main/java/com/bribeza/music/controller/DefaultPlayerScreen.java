/*
 * Walks the user through making this app the default audio player. A BoolEvent writes a test MP3
 * and opens the system chooser for it, setting awaitingDefaultResult. An IndexEvent with count 1
 * then checks the outcome, reports and toasts it, and deletes the test file. Count 2 pops this
 * screen and posts a RefreshEvent for SettingScreen to redraw. On success an ErrorEvent is posted,
 * which onErrorEvent turns into a back navigation.
 */
package com.bribeza.music.controller;

import com.squareup.otto.Subscribe;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.DefaultPlayerHelper;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.FileUtils;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.ToastUtil;
import com.bribeza.music.MainController;
import com.bribeza.music.network.event.BoolEvent;
import com.bribeza.music.network.event.ErrorEvent;
import com.bribeza.music.network.event.IndexEvent;
import com.bribeza.music.network.event.RefreshEvent;
import com.bribeza.music.gp.R;

import java.io.File;

public class DefaultPlayerScreen extends BasePresenter {
    /**
     * True only while the chooser opened by onBoolEvent is pending, so a count-1 IndexEvent
     * without a preceding BoolEvent does nothing.
     */
    private boolean awaitingDefaultResult = false;

    DefaultPlayerScreen(byte unused) {
        this();
    }

    private DefaultPlayerScreen() {
    }

    public static DefaultPlayerScreen getInstance() {
        return DefaultPlayerScreenHolder.INSTANCE;
    }

    @Subscribe
    public void onBoolEvent(BoolEvent event) {
        File file = FileUtils.createFile(DefaultPlayerHelper.testMp3Path);
        DefaultPlayerHelper.openAudioChooser(AppContext.context, file.getPath());
        awaitingDefaultResult = true;
    }

    @Subscribe
    public void onIndexEvent(IndexEvent event) {
        // Counts other than 1 and 2 are ignored.
        switch (event.count) {
            case 1:
                if (awaitingDefaultResult) {
                    if (DefaultPlayerHelper.isDefaultAudioPlayer(AppContext.context)) {
                        StatsReporter.reportSettingClick("set_def_succ");
                        ToastUtil.showToastResource(R.string.setting_set_default_success, 1);
                        EventBusHelper.postEvent(new ErrorEvent());
                    } else {
                        StatsReporter.reportSettingClick("set_def_fail");
                        ToastUtil.showToastResource(R.string.setting_set_default_fail, 1);
                    }
                    FileUtils.deleteFile(DefaultPlayerHelper.testMp3Path);
                    awaitingDefaultResult = false;
                }
                break;
            case 2:
                popScreen();
                EventBusHelper.postEvent(new RefreshEvent());
                break;
        }
    }

    @Subscribe
    public void onErrorEvent(ErrorEvent ignored) {
        ((MainController) manager).getViewHolder().goBack();
    }
}
