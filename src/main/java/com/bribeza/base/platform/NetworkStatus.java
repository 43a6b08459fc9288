/*
 * Answers questions about the current connection through ConnectivityManager and WifiManager.
 * These are looked up lazily from AppContext.appContext and cached in static fields guarded by the
 * class lock. Every connection check goes through getConnectedNetwork, so a network that exists
 * but is not connected counts as none. The Wi-Fi readers turn missing info into "", and release
 * clears the cache so that the next call looks the services up again.
 */
package com.bribeza.base.platform;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.ExceptionUtils;

/**
 * The state of the device's network, read through AppContext.appContext. The system services are
 * kept between calls and dropped by release.
 */
public final class NetworkStatus {
    /**
     * The "download over Wi-Fi only" setting, as isDownloadAllowed sees it.
     */
    public static boolean wifiOnly = false;

    /**
     * The context the cached services came from; comparing it with AppContext.appContext tells
     * whether they are still current.
     */
    private static Context servicesContext;
    private static ConnectivityManager connectivityManager;
    private static WifiManager wifiManager;

    /**
     * Looks the system services up again when AppContext.appContext is not the context they came
     * from.
     */
    private static synchronized void ensureServices() {
        // A reference compare: any other context object, and the null left by release, triggers a
        // fresh lookup.
        if (servicesContext != AppContext.appContext) {
            servicesContext = AppContext.appContext;
            connectivityManager = (ConnectivityManager) servicesContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            wifiManager = (WifiManager) servicesContext.getSystemService(Context.WIFI_SERVICE);
        }
    }

    private static synchronized ConnectivityManager getConnectivityManager() {
        // Holding the lock across the check and the read keeps release from clearing the field in
        // between, which would hand back null.
        ensureServices();
        return connectivityManager;
    }

    private static synchronized WifiManager getWifiManager() {
        ensureServices();
        return wifiManager;
    }

    /**
     * The active network when it is connected, else null.
     */
    private static NetworkInfo getConnectedNetwork() {
        // A null active network and one still connecting both count as not connected.
        NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isConnected() {
        return getConnectedNetwork() != null;
    }

    public static boolean isWifi() {
        NetworkInfo info = getConnectedNetwork();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobile() {
        NetworkInfo info = getConnectedNetwork();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Downloads may run on Wi-Fi, and on any network unless the Wi-Fi-only setting is on.
     */
    public static boolean isDownloadAllowed() {
        // Example: with wifiOnly on, mobile gives false and Wi-Fi true; with it off every state
        // gives true, no network included.
        return isWifi() || !wifiOnly;
    }

    public static boolean isWifiEnabled() {
        return getWifiManager().isWifiEnabled();
    }

    public static boolean isAirplaneModeOn() {
        return Settings.Global.getInt(AppContext.appContext.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static void openWifi() {
        getWifiManager().setWifiEnabled(true);
    }

    /**
     * Apps cannot switch mobile data themselves, so this opens the system page where the user can.
     */
    public static void openMobileData() {
        try {
            // NEW_TASK is needed because the start comes from the application context rather than
            // an activity; if no activity handles the intent, the failure is logged.
            AppContext.appContext.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Throwable e) {
            ExceptionUtils.logException(e);
        }
    }

    /**
     * The access point name of the connected network, or "" when it has none.
     */
    public static String getApn() {
        NetworkInfo info = getConnectedNetwork();
        // The extra info of whatever network is connected is returned, Wi-Fi included.
        String apn = info == null ? null : info.getExtraInfo();
        return apn == null ? "" : apn;
    }

    public static String getBssid() {
        WifiInfo info = getWifiManager().getConnectionInfo();
        String bssid = info == null ? null : info.getBSSID();
        return bssid == null ? "" : bssid;
    }

    public static String getSsid() {
        WifiInfo info = getWifiManager().getConnectionInfo();
        // The platform may return the SSID in double quotes; it is handed on as given.
        String ssid = info == null ? null : info.getSSID();
        return ssid == null ? "" : ssid;
    }

    /**
     * "wifi", "2g", "3g", "4g", "5g", "mobile" for another mobile type, "other" for another
     * network, or "none".
     */
    public static String getNetworkClass() {
        NetworkInfo info = getConnectedNetwork();
        if (info == null) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "other";
        }
        // The mobile subtype picks the generation: LTE gives "4g", HSPA "3g", and a subtype not
        // listed "mobile".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }

    public static synchronized void release() {
        // All three are cleared together under the class lock, so no getter sees a context without
        // its services.
        servicesContext = null;
        connectivityManager = null;
        wifiManager = null;
    }
}
