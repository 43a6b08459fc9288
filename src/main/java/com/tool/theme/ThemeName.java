/*
 * Lists the selectable themes. Each constant records whether the theme needs a wallpaper image,
 * which makes its theme file-based and required when switching to it.
 */
package com.tool.theme;

public enum ThemeName {
    white(false),
    base(false),
    sunset(false),
    feather(true),
    female(true),
    green(true),
    rock(true),
    city(true),
    blurry(true),
    bride(true),
    flower(true),
    indianfemale(true),
    lake(true),
    maple(true),
    mountain(true),
    pine(true),
    pole(true),
    sea(true);
    
    private boolean wallpaper;    
   
    private ThemeName(boolean withWallpaper) {
        wallpaper = withWallpaper;
    }

    public final boolean getWallpaper() {
        return wallpaper;
    }
}
