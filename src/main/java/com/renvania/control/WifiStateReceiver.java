/*
 * Reacts to Wi-Fi network-state broadcasts. Each time one reports a connected network, it reads
 * the current SSID from WifiManager and hands it, stripped of quotes, to its
 * ControllerEventListener. Broadcasts for other actions or for states that are not connected are
 * ignored, so the listener only hears about connections.
 */
package com.renvania.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Passes the SSID on each time Wi-Fi connects to a network.
 */
final class WifiStateReceiver extends BroadcastReceiver {
    private final ControllerEventListener listener;

    WifiStateReceiver(ControllerEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            return;
        }
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (info == null || !info.isConnected()) {
            return;
        }
        // The SSID is read from getConnectionInfo at delivery time; it is null when there is no
        // connection info.
        WifiInfo wifiInfo = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        String ssid = wifiInfo == null ? null : wifiInfo.getSSID();
        // The SSID of a named network comes in quotes.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            // For example, "Foo" becomes Foo. The length check stops a lone quote, which both
            // starts and ends with a quote, from reaching substring(1, 0), which would throw.
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        // A null SSID is passed on as null.
        listener.onSsidChanged(ssid);
    }
}
