/*
 * Wraps the system WifiManager. scanner is exposed for scans and their results, and connect builds
 * an open-network configuration and switches to it.
 */
package com.renvania.control;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * The sending side's Wi-Fi: scans for friends' hotspots and joins one.
 */
public final class WifiAdmin {
    public final WifiManager scanner;

    WifiAdmin(Context context) {
        scanner = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Joins the open hotspot named ssid; false when Wi-Fi refuses it.
     */
    public boolean connect(String ssid) {
        if (!scanner.isWifiEnabled()) {
            scanner.setWifiEnabled(true);
        }
        WifiConfiguration config = new WifiConfiguration();
        // A named SSID must be wrapped in double quotes, so Foo becomes "Foo".
        config.SSID = "\"" + ssid + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        int id = scanner.addNetwork(config);
        // addNetwork gives -1 when the configuration is refused. The && chain stops at the first
        // step that fails.
        return id != -1 && scanner.enableNetwork(id, true) && scanner.reconnect();
    }
}
