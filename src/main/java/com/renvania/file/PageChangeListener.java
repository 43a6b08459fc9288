/*
 * Moves a five-tab header in step with a ViewPager. When a page is selected, it slides the tab
 * cursor from the old tab's offset to the new one, scrolls the title strip, and recolors the
 * titles. Offsets are multiples of activity.tabWidth, read from activity.currentPage before it is
 * overwritten with the new position. The strip scrolls to 0 for pages 0 to 2 and to four tab
 * widths for pages 3 and 4.
 */
package com.renvania.file;

import android.support.v4.view.ViewPager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.bribeza.music.gp.R;

public final class PageChangeListener implements ViewPager.OnPageChangeListener {
    final FilePickActivity activity;

    public PageChangeListener(FilePickActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int position) {
        // animation stays null when the new page equals currentPage or lies outside 0 to 4, and
        // then the cursor does not move.
        Animation animation = null;
        switch (position) {
            case 0: {
                // Pages 0 to 2 scroll the title strip back to its left edge.
                activity.titleScrollView.smoothScrollTo(0, 0);
                switch (activity.currentPage) {
                    case 1:
                        // TranslateAnimation takes from-x, to-x, from-y and to-y in pixels
                        // relative to the cursor's layout position. With a tabWidth of 120, moving
                        // from page 1 to page 0 slides from 120 to 0.
                        animation = new TranslateAnimation(activity.tabWidth * 1, 0, 0, 0);
                        break;
                    case 2:
                        animation = new TranslateAnimation(activity.tabWidth * 2, 0, 0, 0);
                        break;
                    case 3:
                        animation = new TranslateAnimation(activity.tabWidth * 3, 0, 0, 0);
                        break;
                    case 4:
                        animation = new TranslateAnimation(activity.tabWidth * 4, 0, 0, 0);
                        break;
                }
            }
            break;
            case 1: {
                activity.titleScrollView.smoothScrollTo(0, 0);
                switch (activity.currentPage) {
                    case 0:
                        animation = new TranslateAnimation(0, activity.tabWidth * 1, 0, 0);
                        break;
                    case 2:
                        animation = new TranslateAnimation(activity.tabWidth * 2, activity.tabWidth * 1, 0, 0);
                        break;
                    case 3:
                        animation = new TranslateAnimation(activity.tabWidth * 3, activity.tabWidth * 1, 0, 0);
                        break;
                    case 4:
                        animation = new TranslateAnimation(activity.tabWidth * 4, activity.tabWidth * 1, 0, 0);
                        break;
                }
            }
            break;
            case 2: {
                activity.titleScrollView.smoothScrollTo(0, 0);
                switch (activity.currentPage) {
                    case 0:
                        animation = new TranslateAnimation(0, activity.tabWidth * 2, 0, 0);
                        break;
                    case 1:
                        animation = new TranslateAnimation(activity.tabWidth * 1, activity.tabWidth * 2, 0, 0);
                        break;
                    case 3:
                        animation = new TranslateAnimation(activity.tabWidth * 3, activity.tabWidth * 2, 0, 0);
                        break;
                    case 4:
                        animation = new TranslateAnimation(activity.tabWidth * 4, activity.tabWidth * 2, 0, 0);
                        break;
                }
            }
            break;
            case 3: {
                // Pages 3 and 4 scroll the strip right by four tab widths.
                activity.titleScrollView.smoothScrollTo(activity.tabWidth * 4, 0);
                switch (activity.currentPage) {
                    case 0:
                        animation = new TranslateAnimation(0, activity.tabWidth * 3, 0, 0);
                        break;
                    case 1:
                        animation = new TranslateAnimation(activity.tabWidth * 1, activity.tabWidth * 3, 0, 0);
                        break;
                    case 2:
                        animation = new TranslateAnimation(activity.tabWidth * 2, activity.tabWidth * 3, 0, 0);
                        break;
                    case 4:
                        animation = new TranslateAnimation(activity.tabWidth * 4, activity.tabWidth * 3, 0, 0);
                        break;
                }
            }
            break;
            case 4: {
                activity.titleScrollView.smoothScrollTo(activity.tabWidth * 4, 0);
                switch (activity.currentPage) {
                    case 0:
                        // For example, jumping from page 0 to page 4 with a tabWidth of 120 slides
                        // the cursor from 0 to 480.
                        animation = new TranslateAnimation(0, activity.tabWidth * 4, 0, 0);
                        break;
                    case 1:
                        animation = new TranslateAnimation(activity.tabWidth * 1, activity.tabWidth * 4, 0, 0);
                        break;
                    case 2:
                        animation = new TranslateAnimation(activity.tabWidth * 2, activity.tabWidth * 4, 0, 0);
                        break;
                    case 3:
                        animation = new TranslateAnimation(activity.tabWidth * 3, activity.tabWidth * 4, 0, 0);
                        break;
                }
            }
            break;
        }
        // This must come after the switch, because the switch reads the previous page to choose
        // the start offset.
        activity.currentPage = position;

        if (animation != null) {
            animation.setDuration(200);
            // fillAfter keeps the cursor drawn at the end offset after the animation. The next
            // animation starts from that same tab offset, so the cursor does not jump.
            animation.setFillAfter(true);
            animation.setInterpolator(new DecelerateInterpolator());
            activity.tabCursor.startAnimation(animation);
        }

        // Only the title at the selected index gets the checked color, and each other title gets
        // the unchecked one. tabTitles must hold TextViews.
        for (int i = 0; i < activity.tabTitles.size(); i++) {
            TextView textView = (TextView) activity.tabTitles.get(i);
            if (i == position)
                textView.setTextColor(activity.getResources().getColor(R.color.title_color_checked));
            else
                textView.setTextColor(activity.getResources().getColor(R.color.title_color_unchecked));
        }
    }

    /**
     * Scroll state changes are ignored; only the final page selection moves the cursor.
     */
    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    /**
     * Partial scroll offsets are ignored, so the cursor moves only once a page is selected.
     */
    @Override
    public final void onPageScrolled(int i, float f, int i2) {
    }
}
