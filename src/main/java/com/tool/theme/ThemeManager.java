/*
 * Facade over a ThemeService delegate that forwards every service call unchanged. A holder class
 * supplies the single instance. getInstance calls reset to load the saved theme whenever no
 * current theme exists yet.
 */
package com.tool.theme;

import com.tool.theme.impl.BaseThemeManager;
import com.tool.theme.impl.PlainThemeManager;
import com.tool.theme.impl.ThemeService;

import java.util.List;

public final class ThemeManager implements ThemeService
{
  private ThemeService delegate;
  private boolean useAlternate = false;

  /**
   * Package-visible entry to the private constructor; the byte argument is ignored.
   */
  ThemeManager(byte ignored)
  {
    this();
  }

  private ThemeManager()
  {
    // Field initialisers run before this body, so useAlternate is false here and BaseThemeManager
    // becomes the delegate.
    if (this.useAlternate)
      this.delegate = new PlainThemeManager();
    else
      this.delegate = new BaseThemeManager();
  }

  /**
   * The one theme manager. The saved theme is loaded on first use, so the first view that asks
   * already gets it.
   */
  public static ThemeManager getInstance()
  {
    ThemeManager manager = ThemeManagerHolder.INSTANCE;
    if (manager.getCurrentTheme() == null)
      manager.reset();
    return manager;
  }

  @Override
  public final void reset()
  {
    this.delegate.reset();
  }

  @Override
  public final Theme getCurrentTheme()
  {
    return this.delegate.getCurrentTheme();
  }

  @Override
  public final void addListener(ThemeListener l)
  {
    this.delegate.addListener(l);
  }

  @Override
  public final void removeListener(ThemeListener l)
  {
    this.delegate.removeListener(l);
  }

  @Override
  public final boolean changeTheme(ThemeName theme)
  {
    return this.delegate.changeTheme(theme);
  }

  @Override
  public final List getThemes()
  {
    return this.delegate.getThemes();
  }
}
