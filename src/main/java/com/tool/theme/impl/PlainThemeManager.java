package com.tool.theme.impl;

/**
 * Adds nothing, so it behaves exactly like BaseThemeManager.
 */
public final class PlainThemeManager extends BaseThemeManager
{
}
