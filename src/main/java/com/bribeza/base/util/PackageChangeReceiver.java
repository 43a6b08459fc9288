package com.bribeza.base.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by PackageInfoCache: reloads its package list when a package is added or removed.
 */
final class PackageChangeReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        PackageInfoCache.loadInstalledPackages();
    }
}
