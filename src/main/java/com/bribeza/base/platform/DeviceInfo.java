/*
 * Reads device identifiers, the CPU name and memory figures from the platform. init stores the
 * application context in a static field that every reader but getCpuInfo uses, so it must run
 * first. The identifier readers turn any failure or null into "", while the memory readers let a
 * failure reach the caller.
 */
package com.bribeza.base.platform;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.bribeza.base.util.ExceptionUtils;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Hardware facts for the stats. Each id is what the platform hands this app: newer Android
 * versions refuse the IMEI and IMSI, which then read as "", and give a fixed MAC address.
 */
public final class DeviceInfo {
    private static Context context;

    public static void init(Context context) {
        // The application context is kept instead of the one passed in, so an activity given here
        // is not held past its life.
        DeviceInfo.context = context.getApplicationContext();
    }

    /**
     * The "Hardware" line of /proc/cpuinfo, else the first "model name" or "Processor" line, else
     * Build.HARDWARE.
     */
    public static String getCpuInfo() {
        String model = null;
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    int colon = line.indexOf(':');
                    if (colon < 0) {
                        continue;
                    }
                    String key = line.substring(0, colon).trim();
                    // Hardware wins wherever it appears; an earlier model line is kept only as the
                    // fallback. Example: "Processor : X" followed by "Hardware : Y" gives "Y".
                    if (key.equals("Hardware")) {
                        return line.substring(colon + 1).trim();
                    }
                    if (model == null && (key.equals("model name") || key.equals("Processor"))) {
                        model = line.substring(colon + 1).trim();
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Throwable e) {
            // A failed read falls back to the model found so far, else Build.HARDWARE.
            ExceptionUtils.logException(e);
        }
        return model != null ? model : Build.HARDWARE;
    }

    public static String getImei() {
        try {
            // Without the phone permission, and on newer platforms, this throws instead of
            // answering; the catch turns that, like a null id, into "".
            String imei = getTelephonyManager().getDeviceId();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getImsi() {
        try {
            String imsi = getTelephonyManager().getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getMacAddress() {
        try {
            WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Bytes of memory the system has free now.
     */
    public static long getAvailableMemory() {
        return getMemoryInfo().availMem;
    }

    /**
     * Bytes of memory the kernel can use.
     */
    public static long getTotalMemory() {
        return getMemoryInfo().totalMem;
    }

    private static ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    private static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
