/*
 * Keeps the Context passed to init in static fields and exposes a few of its services through
 * static calls. init must run before getResources, getPackageManager or getPackageName, because
 * they dereference the stored context directly. getSystemService goes through the application
 * context instead. init also points MediaFolders.currentFolder at the app's data directory.
 */
package com.bribeza.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.bribeza.base.MediaFolders;

public final class AppContext {
    public static Context context;
    public static Context appContext;

    public static void init(Context context) {
        MediaFolders.currentFolder = context.getApplicationInfo().dataDir;
        AppContext.context = context;
        appContext = context.getApplicationContext();
    }

    public static Resources getResources() {
        return AppContext.context.getResources();
    }

    public static Object getSystemService(String serviceName) {
        // A null service name returns null without touching appContext.
        return serviceName == null ? null : appContext.getSystemService(serviceName);
    }

    public static PackageManager getPackageManager() {
        return AppContext.context.getPackageManager();
    }

    public static String getPackageName() {
        return AppContext.context.getPackageName();
    }

    public static int getVersionCode() {
        // Stays 0 when init has not run, or when the package lookup throws; the error is logged,
        // not rethrown.
        int versionCode = 0;
        if (AppContext.context != null) {
            try {
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (Throwable e) {
                ExceptionUtils.logException(e);
            }
        }

        return versionCode;
    }
}
