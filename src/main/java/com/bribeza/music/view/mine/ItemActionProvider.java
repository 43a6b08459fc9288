/*
 * Gives the title, subtitle, summary and label for a list item object, whether that item can be
 * removed, and an enabled flag.
 */
package com.bribeza.music.view.mine;

import android.content.res.Resources;

public interface ItemActionProvider extends ItemLabeler {
    String getSubtitle(Object obj);

    String getSummary(Resources resources, Object obj);

    String getTitle(Object obj);

    boolean isEnabled();

    boolean isRemovable(Object obj);
}
