/*
 * Default ThemeService that holds the current theme, a base fallback theme and weakly held
 * listeners. reset reads the saved theme name from the "__theme" preferences and builds a
 * ResourceTheme that falls back to the base theme. changeTheme loads any wallpaper the theme
 * needs, swaps the current theme, saves its name and notifies listeners. AppContext must be set
 * before reset or changeTheme runs, and reset must run before changeTheme because changeTheme
 * reads the current theme.
 */
package com.tool.theme.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;

import com.tool.util.Preconditions;
import com.tool.android.AppContext;
import com.tool.android.BitmapLoader;
import com.tool.theme.Theme;
import com.tool.theme.ThemeListener;
import com.tool.theme.ThemeName;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BaseThemeManager implements ThemeService
{
  /**
   * Entries are WeakReferences, so a listener that nothing else references can be collected. Its
   * cleared entry stays in the list and is skipped when listeners are notified.
   */
  private ArrayList listeners = new ArrayList();
  private Theme currentTheme;
  /**
   * The base theme, which is the fallback parent of every other theme built here; a theme switch
   * never resets it.
   */
  private Theme defaultTheme;

  @Override
  public final void reset()
  {
    Theme initTheme = null;
    
    AppContext.checkInitialized();
    SharedPreferences sp = AppContext.appContext.getSharedPreferences("__theme", Context.MODE_PRIVATE);
    // When no name has been saved, the theme is sunset.
    String currentName = sp.getString("current_theme", ThemeName.sunset.name());
    ThemeInfo info = new ThemeInfo(2, currentName);

    this.defaultTheme = createTheme(ThemeName.base, null);

    ThemeName tn = ThemeName.sunset;
    try
    {
      // A saved name that is not a ThemeName makes valueOf throw; after the warning, tn stays
      // sunset.
      tn = ThemeName.valueOf(info.name);
    }
    catch (Exception e)
    {
        Log.w("theme", info.name + "can't found, use default theme");
    }
    // Base reuses the fallback instance instead of building a second copy.
    if (tn == ThemeName.base)
    {
      initTheme = this.defaultTheme;
    }
    else initTheme = createTheme(tn, this.defaultTheme);

    this.currentTheme = initTheme;

    String detail = "load: " + info.name;
  }

  @Override
  public final boolean changeTheme(ThemeName themeId)
  {
    BitmapDrawable wallpaper = null;
    boolean result = false;

    String detail = "changeTheme: " + themeId;
    if (themeId != null) {
        themeId.name().length();
    }
    String detail2 = "error themeName " + themeId;
    // Switching to the theme that is already current does nothing and returns false.
    if (!themeId.name().equals(this.currentTheme.getName()))
    {
        // A wallpaper theme needs its theme_bg file from the data directory, decoded at full size
        // as ARGB_8888. If that load fails, false is returned and no state changes.
        if (themeId.getWallpaper())
        {
            String wp = Theme.getWallpaperPath(themeId.name());
            String detail3 = "loadWallpaper from: " + wp;
            Bitmap bm = null;
            if (!TextUtils.isEmpty(wp))
                bm = BitmapLoader.loadScaledBitmap(1, wp, -1, -1, null, Bitmap.Config.ARGB_8888);

            if (bm != null) {
                String detail4 = "wallpaper loaded: " + bm;
                wallpaper = new BitmapDrawable(bm);
            }

            if (wallpaper == null) {
                Log.e("theme", "Fail to change theme because can't load wallpaper from: " + wp);
                return result;
            }
        }

        ResourceTheme t = createTheme(themeId, this.defaultTheme);

        if (wallpaper != null) {
            t.wallpaper = wallpaper;
        }

        Preconditions.checkArgument(t != null, "t can't be null");
        Theme oldTheme = this.currentTheme;
        this.currentTheme = t;

        // The old theme's caches are released unless it is the shared base theme, which stays in
        // use as the fallback.
        if (oldTheme != this.defaultTheme) {
            oldTheme.reset();
        }
        ThemeInfo info = ((ResourceTheme)currentTheme).info;
        AppContext.checkInitialized();
        SharedPreferences sp = AppContext.appContext.getSharedPreferences("__theme", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString("current_theme", info.name);
        // commit writes synchronously, so the new name is saved before any listener runs.
        e.commit();

        notifyListeners();
        result = true;
    }
    return result;
  }

  @Override
  public final Theme getCurrentTheme()
  {
    return this.currentTheme;
  }

  @Override
  public final void addListener(ThemeListener l)
  {
    for (int i = 0; i < this.listeners.size(); ++i)
    {
      WeakReference ref = (WeakReference)this.listeners.get(i);
      // Listeners are compared by identity, so adding the same listener twice keeps a single
      // entry.
      if (ref.get() == l)
        return;
    }

    this.listeners.add(new WeakReference(l));
  }

  @Override
  public final void removeListener(ThemeListener l)
  {
    for (int i = 0; i < this.listeners.size(); ++i)
    {
      WeakReference ref = (WeakReference)this.listeners.get(i);
      if (ref.get() == l)
      {
        // Only the first matching entry is removed.
        this.listeners.remove(i);
        break;
      }
    }
  }

  private static ResourceTheme createTheme(ThemeName themeId, Theme parent)
  {
    // Wallpaper themes get type 1, so ResourceTheme reads their wallpaper images as files from the
    // data directory; all other themes get type 2.
    ThemeInfo info = themeId.getWallpaper() ? new ThemeInfo(1, themeId.name()) : new ThemeInfo(2, themeId.name());
    return new ResourceTheme(info, parent);
  }

  private void notifyListeners()
  {
    for (int i = 0; i < this.listeners.size(); ++i)
    {
      WeakReference ref = (WeakReference)this.listeners.get(i);
      ThemeListener l = (ThemeListener)ref.get();
      if (l != null)
        l.onThemeChanged(this.currentTheme);
    }
  }

  @Override
  public final List getThemes()
  {
    ArrayList list = new ArrayList();
    ThemeName[] themeNames = ThemeName.values();
    for (ThemeName t : themeNames) {
        // Each call builds a fresh ResourceTheme for every constant, base included, rather than
        // returning the current instance.
        list.add(createTheme(t, this.defaultTheme));
    }
    return list;
  }
}
