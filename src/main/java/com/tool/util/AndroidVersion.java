/*
 * Exposes the running platform's SDK level as a constant captured when the class is loaded.
 */
package com.tool.util;

import android.os.Build;

/**
 * The SDK level of the running platform, read once.
 */
public final class AndroidVersion {
    public static final int sdkInt = Build.VERSION.SDK_INT;
}
