/*
 * Holds the context handed in at startup and, on the first getAppContext call after it is set,
 * caches that context's application context; before then the getter returns null.
 */
package com.uc.crashsdk;

import android.content.Context;

/**
 * Application context holder. 可导致内存泄漏。
 */
public final class AppContextHolder {

    public static Context appContext = null;

    private static Context cachedContext = null;

    public static Context getAppContext() {
        if (cachedContext == null && appContext != null) {
            cachedContext = appContext.getApplicationContext();
        }
        return cachedContext;
    }
}
