/*
 * Plain data holder for one theme cell: name, thumbnail drawable, selection flag and pinned flag;
 * toString leaves out pinned.
 */
package com.bribeza.music.view.theme;

import android.graphics.drawable.Drawable;

public final class ThemeItem {
    public boolean checked;
    public Drawable thumb;
    public String name;
    public boolean pinned;

    @Override
    public final String toString() {
        return "ThemeItem [name=" + name + ", thumb=" + thumb + ", checked=" + checked
               + "]";
    }
}
