/*
 * Caches the list of installed packages and answers package lookups either from that list or from
 * a live PackageManager query. The first getInstance call loads the list and registers a
 * PackageChangeReceiver for package added and removed broadcasts. loadInstalledPackages replaces
 * the list under the shared lock, and findInstalledPackage scans it under the same lock.
 */
package com.bribeza.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public final class PackageInfoCache {

    private static PackageInfoCache instance = null;

    private static List installedPackages = null;

    private static PackageChangeReceiver receiver = new PackageChangeReceiver();

    private static final Object lock = new Object();

    /**
     * Synchronized so that concurrent first calls load the list and register the receiver only
     * once. Registration is skipped when there is no application context or receiver.
     */
    public static synchronized PackageInfoCache getInstance() {
        if (instance == null) {
            instance = new PackageInfoCache();

            loadInstalledPackages();

            Context context = AppContext.appContext;
            PackageChangeReceiver localReceiver = receiver;
            if (context != null && localReceiver != null) {
                final IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                filter.addDataScheme("package");
                context.registerReceiver(localReceiver, filter);
            }
        }
        return instance;
    }

    static void loadInstalledPackages() {
        PackageManager pm = AppContext.appContext.getPackageManager();
        synchronized (lock) {
            try {
                installedPackages = pm.getInstalledPackages(0);
            } catch (Throwable e) {
                ExceptionUtils.logException(e);
            }
        }
    }

    /**
     * Linear scan by exact package name. It returns null for a null name, for a missing package,
     * or when the list has not been loaded, for example when getPackageInfo2 runs before any
     * getInstance call.
     */
    @SuppressWarnings("unchecked")
    private static PackageInfo findInstalledPackage(String packageName) {
        if (packageName != null && installedPackages != null) {
            synchronized (lock) {
                for (int i = 0; i < installedPackages.size(); i++) {
                    final PackageInfo packageInfo = (PackageInfo) installedPackages.get(i);
                    if (packageName.equals(packageInfo.packageName)) {
                        return packageInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Flags of 0 are served from the cached list, which was loaded with flags 0. Any other flags
     * query PackageManager each time, and the result is null, with the error logged, when the
     * package is not installed.
     */
    public static PackageInfo getPackageInfo2(String packageName, int flags)  {
        if (flags == 0) {
            return findInstalledPackage(packageName);
        } else {
            PackageInfo packageInfo = null;
            try {
                packageInfo = AppContext.appContext.getPackageManager().getPackageInfo(packageName, flags);
            } catch (PackageManager.NameNotFoundException e) {
                ExceptionUtils.logException(e);
            }
            return packageInfo;
        }
    }

}
