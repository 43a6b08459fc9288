/*
 * Switches the activity's pager to the tab index given at construction, and skips the call when
 * that page is already shown.
 */
package com.renvania.file;

import android.view.View;

final class TabClickListener implements View.OnClickListener
{
    final FilePickActivity activity;
    private int tabIndex;
    
    TabClickListener(FilePickActivity paramESFileActivity, int paramInt)
    {
        activity = paramESFileActivity;
        tabIndex = paramInt;
    }
    
    public final void onClick(View paramView)
    {
        if (activity.pager.getCurrentItem() != tabIndex)
            activity.pager.setCurrentItem(tabIndex);
    }
}
