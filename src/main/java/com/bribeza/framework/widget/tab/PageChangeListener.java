/*
 * Mirrors ViewPager paging onto a SlidingTabLayout. While a page scrolls, it moves the strip's
 * indicator and scrolls the tab row. When custom colors are set, it also cross-fades the two tab
 * titles involved. It reads and writes the layout's package-private fields directly, so it relies
 * on setViewPager having filled tabViews first. The last scroll state is kept so onPageSelected
 * can tell a jump from a drag, and every callback is then passed on to the layout's client
 * listener.
 */
package com.bribeza.framework.widget.tab;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.bribeza.base.util.ColorUtil;
import com.bribeza.base.util.ViewColors;

final class PageChangeListener implements ViewPager.OnPageChangeListener {
    /**
     * Last state reported to onPageScrollStateChanged; 0 is the idle state.
     */
    private int scrollState;
    final SlidingTabLayout tabLayout;

    private PageChangeListener(SlidingTabLayout slidingTabLayout) {
        this.tabLayout = slidingTabLayout;
    }

    PageChangeListener(SlidingTabLayout slidingTabLayout, byte b) {
        this(slidingTabLayout);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int tabStripChildCount = this.tabLayout.tabStrip.getChildCount();
        // Ignores callbacks that arrive before tabs exist or that name an index outside the strip.
        if (tabStripChildCount != 0 && position >= 0 && position < tabStripChildCount) {
            this.tabLayout.tabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = this.tabLayout.tabStrip.getChildAt(position);
            // The scroll target follows the swipe by a fraction of the current tab's width: a 200
            // px tab at offset 0.25 adds 50 px.
            int extraOffset = selectedTitle != null ? (int) (((float) selectedTitle.getWidth()) * positionOffset) : 0;
            this.tabLayout.scrollToTab(position, extraOffset);
            if (this.tabLayout.hasCustomTextColors) {
                ViewColors.applyColor(this.tabLayout.getTabAt(position), ColorUtil.blendColors(this.tabLayout.unselectedTextColor, this.tabLayout.selectedTextColor, positionOffset));
                // The neighbour index wraps with modulo, so with 4 pages, position 3 recolors tab
                // 0. The two tabs get opposite blend factors, so one fades as the other brightens.
                ViewColors.applyColor(this.tabLayout.getTabAt((position + 1) % this.tabLayout.viewPager.getAdapter().getCount()), ColorUtil.blendColors(this.tabLayout.unselectedTextColor, this.tabLayout.selectedTextColor, 1.0f - positionOffset));
            }
            if (this.tabLayout.pageChangeListener != null) {
                this.tabLayout.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }
    }

    @Override
    public final void onPageSelected(int position) {
        // During a drag or settle, onPageScrolled already moves the strip, so the snap to the new
        // tab happens only when idle.
        if (this.scrollState == 0) {
            this.tabLayout.tabStrip.onViewPagerPageChanged(position, 0.0f);
            this.tabLayout.scrollToTab(position, 0);
        }
        if (this.tabLayout.pageChangeListener != null) {
            this.tabLayout.pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        this.scrollState = state;
        // On idle, every tab is reset to the exact selected or unselected color, which clears any
        // partial blend left by the last scroll.
        if (this.scrollState == 0) {
            int tabStripChildCount = this.tabLayout.tabStrip.getChildCount();
            int currentItem = this.tabLayout.viewPager.getCurrentItem();
            for (int i = 0; i < tabStripChildCount; i++) {
                if (i != currentItem) {
                    ViewColors.applyColor(this.tabLayout.getTabAt(i), this.tabLayout.unselectedTextColor);
                } else {
                    ViewColors.applyColor(this.tabLayout.getTabAt(i), this.tabLayout.selectedTextColor);
                }
            }
        }
        if (this.tabLayout.pageChangeListener != null) {
            this.tabLayout.pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
