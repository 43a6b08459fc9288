/*
 * Version checks and a version-guarded call to setLayoutTransition. Two of the checks read
 * AndroidVersion.sdkInt, while isLegacyVersion reads Build.VERSION.SDK_INT directly.
 */
package com.tool.android;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.os.Build;
import android.view.ViewGroup;

import com.tool.util.AndroidVersion;

public final class CompatUtils {
    public static boolean isVersionAtLeast(int level) {
        return AndroidVersion.sdkInt >= level;
    }

    public static boolean isVersionIn(int... versions) {
        int sdkInt1 = AndroidVersion.sdkInt;
        boolean result = false;
        // Every entry is compared, with no early exit. An empty argument list returns false.
        for (int i : versions) {
            if (sdkInt1 == i) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isLegacyVersion() {
        return Build.VERSION.SDK_INT <= 10;
    }

    @SuppressLint("NewApi")
    public static void setLayoutTransitionSafe(ViewGroup viewGroup, LayoutTransition layoutTransition) {
        // ViewGroup.setLayoutTransition exists only from API 11, so on older levels this call does
        // nothing.
        if (isVersionAtLeast(11)) {
            viewGroup.setLayoutTransition(layoutTransition);
        }
    }
}
