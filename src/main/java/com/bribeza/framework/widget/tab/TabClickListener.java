/*
 * Switches the pager to whichever tab was clicked by finding that view's index in the strip.
 */
package com.bribeza.framework.widget.tab;

import android.view.View;

final class TabClickListener implements View.OnClickListener {
    final SlidingTabLayout tabLayout;

    private TabClickListener(SlidingTabLayout slidingTabLayout) {
        this.tabLayout = slidingTabLayout;
    }

    TabClickListener(SlidingTabLayout slidingTabLayout, byte b) {
        this(slidingTabLayout);
    }

    @Override
    public final void onClick(View v) {
        // Linear search by identity; a view not found in the strip leaves the pager unchanged.
        for (int i = 0; i < this.tabLayout.tabStrip.getChildCount(); i++) {
            if (v == this.tabLayout.tabStrip.getChildAt(i)) {
                // Uses the pager's default setCurrentItem, so the resulting page change moves the
                // indicator through PageChangeListener.
                this.tabLayout.viewPager.setCurrentItem(i);
                return;
            }
        }
    }
}
