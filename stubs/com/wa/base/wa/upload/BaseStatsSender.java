// Stand-in (stubs/) for the WA stats SDK's upload base, outside code that can't be had.
package com.wa.base.wa.upload;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

/**
 * Stand-in for the WA stats SDK's upload base (the SDK can't be had): the app subclasses it to
 * post the stats; send tries each server URL in turn and records success or failure times.
 */
public abstract class BaseStatsSender {
    private static BaseStatsSender instance;

    public static void init(Context context, BaseStatsSender sender) {
        instance = sender;
        sender.prepare();
        sender.configure();
    }

    public static BaseStatsSender getInstance() {
        return instance;
    }

    /** Returns true once a server answered 200. */
    public final boolean send(byte[] body) {
        for (String url : getServerUrls()) {
            UploadResult result = post(url, body);
            if (result != null && result.statusCode == 200) {
                setLastSuccessTime(System.currentTimeMillis());
                return true;
            }
        }
        setLastFailTime(System.currentTimeMillis());
        return false;
    }

    public abstract void configure();

    public abstract boolean saveToFile(byte[] data, File file);

    public abstract byte[] loadFromFile(File file);

    public abstract byte[] encrypt(byte[] data);

    public abstract String getProductId();

    public abstract long getLastSuccessTime();

    public abstract void setLastSuccessTime(long timestamp);

    public abstract long getLastFailTime();

    public abstract void setLastFailTime(long timestamp);

    public abstract long getLimitDispatchTime();

    public abstract void setLimitDispatchTime(long timestamp);

    public abstract void prepare();

    public abstract boolean isNetworkConnected();

    public abstract boolean isWifiNetwork();

    public abstract String getCurrentFolder();

    public abstract String getUtdid();

    public abstract String[] getServerUrls();

    public abstract UploadResult post(String url, byte[] postData);

    public abstract HashMap getDashboardInfo();
}
