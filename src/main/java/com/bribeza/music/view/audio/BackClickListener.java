/*
 * Back button handler for the settings navigation bar: a click posts an ErrorEvent on the event
 * bus and does nothing else.
 */
package com.bribeza.music.view.audio;

import android.view.View;
import android.view.View.OnClickListener;

import com.bribeza.base.util.EventBusHelper;
import com.bribeza.music.network.event.ErrorEvent;

final class BackClickListener implements OnClickListener {
    final SettingFragment fragment;

    BackClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        EventBusHelper.postEvent(new ErrorEvent());
    }
}
