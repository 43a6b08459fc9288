/*
 * Data for one popup menu row: id reported on click, title, optional icon with two gradient
 * colours, and check and red-dot flags.
 */
package com.bribeza.framework.widget;

public final class PopupMenuItem {
    public boolean checked;
    boolean hasExtra;
    boolean hasRedDot;
    int itemId;
    public String title;
    int iconRes = 0;
    int extraX = 0;
    int extraY = 0;

    public PopupMenuItem(int i, String str) {
        this.itemId = i;
        this.title = str;
        this.checked = false;
        this.hasRedDot = false;
    }
}
