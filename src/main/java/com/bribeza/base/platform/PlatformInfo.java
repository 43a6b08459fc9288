/*
 * Supplies device details through a shared singleton and static helpers: SIM country and operator
 * from TelephonyManager, and an OS version string that depends on a cached DisplayList probe.
 * setContext must run before any helper or location code, because they call getSystemService on
 * appContext. The instance owns a LocationState and a listener, which LocationHandler and
 * PlatformLocationListener both read and clear. Its handler runs on the main looper.
 */
package com.bribeza.base.platform;

import android.content.Context;
import android.location.LocationListener;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

public final class PlatformInfo {
    private static PlatformInfo instance = new PlatformInfo();
    static Context appContext = null;
    private static boolean resolved = false;
    private static boolean fallbackUsed = false;
    private static boolean probed = false;
    private static boolean disabled = false;
    private static final String[] blockedModels = {"M040", "M045"};
    private static final Object lock = new Object();
    private static boolean versionChecked = false;
    private static boolean hasDisplayList = true;
    private static boolean flagO = false;
    private static boolean flagP = false;
    private static final String[] modelsWithBadGps = {"MI 2", "MI 2S", "MI 2SC", "LT26", "U9500", "U9508", "T9510"};
    private LocationHandler gpsHandler = new LocationHandler(this, "GpsHandler", Looper.getMainLooper());
    private String cachedValue = null;
    LocationState locationState = new LocationState(this);
    final LocationListener locationListener = new PlatformLocationListener(this);

    public static PlatformInfo getInstance() {
        return instance;
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    public static String getSimCountry() {
        String simCountry = ((TelephonyManager) appContext.getSystemService("phone")).getSimCountryIso();
        // A missing value comes back as the literal text "null", so the caller never gets a null
        // reference.
        if (simCountry == null) {
            simCountry = "null";
        }
        return simCountry;
    }

    public static String getSimOperator() {
        String operatorName = ((TelephonyManager) appContext.getSystemService("phone")).getSimOperatorName();
        if (operatorName == null) {
            operatorName = "null";
        }
        return operatorName;
    }

    private static boolean hasDisplayList() {
        // The probe runs once, and versionChecked caches the result for later calls.
        if (!versionChecked) {
            boolean newerThan4 = Character.getNumericValue(Build.VERSION.RELEASE.trim().charAt(0)) >= 4;
            int apiLevel = Build.VERSION.SDK_INT;
            // Example: release "2.3", or any API below 14, gives false. Release "4.4.2" at API 19
            // falls through to the reflection probe. A release starting with 4 or more at API 20
            // and up keeps the default true.
            if (!newerThan4 || apiLevel < 14) {
                hasDisplayList = false;
            } else if (apiLevel >= 20) {
            } else {
                Class displayListClass = null;
                try {
                    displayListClass = Class.forName("android.view.DisplayList");
                } catch (Throwable th) {
                }
                if (displayListClass == null) {
                    hasDisplayList = false;
                }
            }
            versionChecked = true;
        }
        return hasDisplayList;
    }

    // A 4.x+ release string without the DisplayList class is reported as "2.2.2".
    public static String getOsVersion() {
        boolean newerThan4;
        String version = Build.VERSION.RELEASE;
        // The length check comes before charAt, so an empty release string is returned as is and
        // does not throw. Only a release whose first digit is 4 or more, where hasDisplayList is
        // false, falls through.
        if (version == null || version.length() <= 0 || !(newerThan4 = Character.getNumericValue(version.trim().charAt(0)) >= 4) || hasDisplayList()) {
            return version == null ? "" : version;
        }
        return "2.2.2";
    }
}
