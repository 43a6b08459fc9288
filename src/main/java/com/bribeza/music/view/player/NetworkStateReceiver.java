/*
 * Reacts to system Wi-Fi and connectivity broadcasts for the lyric page, but only while the
 * fragment's waitingForNetwork flag is set, which happens when the user taps the Wi-Fi or
 * mobile-data toggle. When Wi-Fi turns on, or a broadcast finds mobile data on outside airplane
 * mode, it stops the fragment's loading animation, shows a toast and switches the page back to the
 * lyric view. Whenever the device then reports a connection, it also posts a lyric refresh event.
 */
package com.bribeza.music.view.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bribeza.base.platform.NetworkStatus;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.music.network.event.LyricRefreshEvent;
import com.bribeza.music.popup.YoloToast;

final class NetworkStateReceiver extends BroadcastReceiver {

    final PlayerRightFragment fragment;

    NetworkStateReceiver(PlayerRightFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The flag is not cleared here, so once it is set every later broadcast is handled until
        // showNetworkDisconnected resets it.
        if (fragment.waitingForNetwork) {
            if (action != null
                    && action.equals("android.net.wifi.WIFI_STATE_CHANGED")
                    && NetworkStatus.isWifiEnabled()) {
                if (fragment.loadingAnimation != null) {
                    fragment.loadingAnimation.stop();
                }
                YoloToast.makeText(context, "Wifi had been Opened", 0).toast.show();
                fragment.showNormalState();
            }
            if (action != null
                    && ((action.equals("android.net.wifi.STATE_CHANGE")) || action
                    .equals("android.net.conn.CONNECTIVITY_CHANGE"))) {
                if (NetworkStatus.isMobile()&&!NetworkStatus.isAirplaneModeOn()) {
                    YoloToast.makeText(context, "Mobile Flow had been Opened", 0).toast
                            .show();
                    if (fragment.loadingAnimation != null) {
                        fragment.loadingAnimation.stop();
                    }
                    fragment.showNormalState();
                }
            }
            // This check runs for every action, so a refresh is posted once the connection itself
            // is up. An exception from posting is caught and dropped, so onReceive does not throw.
            if (NetworkStatus.isConnected()) {
                try {
                    EventBusHelper.postEvent(new LyricRefreshEvent());
                } catch (Exception e) {
                }
            }
        }
    }

}
