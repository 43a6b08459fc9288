/*
 * Contract shared by the theme managers: load the saved theme, read and switch the current theme,
 * register listeners for theme changes and list the available themes.
 */
package com.tool.theme.impl;

import com.tool.theme.Theme;
import com.tool.theme.ThemeListener;
import com.tool.theme.ThemeName;

import java.util.List;

public abstract interface ThemeService {
    public abstract void reset();

    public abstract Theme getCurrentTheme();

    public abstract void addListener(ThemeListener listener);

    public abstract void removeListener(ThemeListener listener);

    public abstract boolean changeTheme(ThemeName themeName);

    public abstract List getThemes();
}
