/*
 * Looks up the hotspot methods by reflection on every call. Any failure becomes state 14 from
 * getState or false from setEnabled.
 */
package com.renvania.control;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * The receiving side's hotspot, through WifiManager's hidden hotspot calls (setWifiApEnabled, or
 * from Android 8 on startSoftAp and stopSoftAp). A system without them reports state 14 (failed).
 */
public final class WifiApAdmin {
    private final WifiManager wifiManager;

    WifiApAdmin(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 10 disabling, 11 disabled, 12 enabling, 13 enabled, 14 failed.
     */
    public int getState() {
        try {
            Method method = WifiManager.class.getMethod("getWifiApState");
            // Unboxes the Integer that the method returns. A missing method, a refusal or any
            // other exception all read as 14.
            return (Integer) method.invoke(wifiManager);
        } catch (Exception e) {
            return 14;
        }
    }

    /**
     * Wi-Fi goes off while the hotspot is on.
     */
    public boolean setEnabled(WifiConfiguration config, boolean enabled) {
        if (enabled) {
            // Done only when enabling; turning the hotspot off leaves Wi-Fi off.
            wifiManager.setWifiEnabled(false);
        }
        try {
            try {
                Method method = WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                return (Boolean) method.invoke(wifiManager, config, enabled);
            } catch (NoSuchMethodException e) {
                return (Boolean) (enabled ? WifiManager.class.getMethod("startSoftAp", WifiConfiguration.class).invoke(wifiManager, config)
                        : WifiManager.class.getMethod("stopSoftAp").invoke(wifiManager));
            }
        } catch (Exception e) {
            // Any reflection or invocation failure gives false, including a fallback method that
            // is missing too.
            return false;
        }
    }
}
