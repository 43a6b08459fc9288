/*
 * Keeps the hotspot state in one volatile field that startSoftAp and stopSoftAp set and
 * getWifiApState reads, so a thread polling the state sees the latest write. startSoftAp also
 * stores the given configuration through the parent shadow's setter, and that stored value is what
 * later configuration reads return.
 */
package com.renvania;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Stand-in for the device's hotspot: the hidden WifiManager calls that WifiApAdmin makes on SDK 35
 * (start the soft AP with its configuration, stop it, its state), which Robolectric's own WifiManager
 * shadow lacks. getWifiApConfiguration answers the configuration it was started with. It extends that
 * shadow, so shadowOf(WifiManager) keeps working.
 */
@Implements(WifiManager.class)
public class ShadowWifiHotspot extends ShadowWifiManager {
    /** WifiManager's WIFI_AP_STATE_*: 11 disabled, 13 enabled. */
    private volatile int apState = 11;

    @Implementation
    protected boolean startSoftAp(WifiConfiguration config) {
        setWifiApConfiguration(config);
        apState = 13;
        return true;
    }

    @Implementation
    protected boolean stopSoftAp() {
        apState = 11;
        return true;
    }

    @Implementation
    protected int getWifiApState() {
        return apState;
    }
}
