/*
 * Abstract theme that resolves drawables and colours by integer id. Its static helpers build
 * per-theme file paths inside the application's data directory.
 */
package com.tool.theme;

import android.graphics.drawable.Drawable;

public abstract class Theme
{
    public abstract Drawable getDrawable(int id, int targetWidth, int targetHeight);

    public abstract void reset();

    public abstract String getName();

    public abstract int getColor(int id);

    public static final String getThemeDir(String themeName)
    {
        // The result is "<dataDir>/theme/<themeName>"; the wallpaper helpers below append a file
        // name to it.
        return com.uc.crashsdk.AppContextHolder.appContext.getApplicationInfo().dataDir + "/theme/" + themeName;
    }

    public static final String getWallpaperPath(String themeName)
    {
        // For example, theme "sea" maps to "<dataDir>/theme/sea/theme_bg".
        return getThemeDir(themeName) + "/theme_bg";
    }

    public static final String getWallpaperVaguePath(String themeName)
    {
        return getThemeDir(themeName) + "/theme_bg_vague";
    }
}
