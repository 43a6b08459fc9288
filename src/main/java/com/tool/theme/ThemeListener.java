/*
 * Callback that a theme service calls with the new theme after a switch.
 */
package com.tool.theme;

public abstract interface ThemeListener
{
    public abstract void onThemeChanged(Theme theme);
}
