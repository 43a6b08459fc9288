/*
 * Horizontally scrolling row of tab titles bound to a ViewPager. setViewPager installs a
 * PageChangeListener on the pager and builds one tab view per adapter page into a SlidingTabStrip,
 * which draws the indicator and dividers. Clicks return to the pager through one shared
 * TabClickListener. The pager's callbacks then drive scrollToTab and the strip's indicator, and
 * text colors are applied through tabViews, whose indices match the strip's children. Settings
 * that shape tab views take effect only when the strip is rebuilt.
 */
package com.bribeza.framework.widget.tab;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribeza.base.util.ViewColors;
import com.bribeza.music.gp.R;

public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Shared by every instance and read only while tabs are built, so a change affects only tabs
     * created afterwards.
     */
    public static int textSize = 12;
    private int tabBackgroundRes = R.drawable.palyer_btn_pressed_selector;
    private boolean textBold;
    private int scrollOffset;
    private int titleViewId;
    private int tabViewResId;
    private boolean tabsEqualWidth;
    final SlidingTabStrip tabStrip;
    /**
     * Client listener. setViewPager replaces the pager's own listener, so callers register here to
     * keep receiving page events.
     */
    ViewPager.OnPageChangeListener pageChangeListener;
    int unselectedTextColor;
    int selectedTextColor;
    /**
     * Set by setTextColors. Default TextViews get the unselected color only when this is true.
     */
    boolean hasCustomTextColors;
    private View[] tabViews;
    ViewPager viewPager;

    public static void setTextSize() {
        textSize = 15;
    }

    public final void setTextColors(int unselectedColor, int selectedColor) {
        this.hasCustomTextColors = true;
        this.unselectedTextColor = unselectedColor;
        this.selectedTextColor = selectedColor;
        // Tabs are rebuilt so the new views start with the unselected color. Without a pager, the
        // colors are only stored for a later setViewPager.
        this.tabStrip.removeAllViews();
        if (this.viewPager != null) {
            populateTabStrip();
        }
    }

    public final void setSelectedIndicatorColors(int... colors) {
        this.tabStrip.setSelectedIndicatorColors(colors);
    }

    public final void setDividerColors(int... colors) {
        this.tabStrip.setDividerColors(colors);
    }

    public final void setSelectedIndicatorThickness(int thickness) {
        this.tabStrip.setSelectedIndicatorThickness(thickness);
    }

    public final void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public final void setTabsEqualWidth() {
        this.tabsEqualWidth = true;
    }

    public final void setViewPager(ViewPager viewPager) {
        this.tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            // The pager's adapter must already be set, because populateTabStrip reads its page
            // count and titles.
            viewPager.setOnPageChangeListener(new PageChangeListener(this, (byte) 0));
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = this.viewPager.getAdapter();
        TabClickListener tabClickListener = new TabClickListener(this, (byte) 0);
        // tabViews is replaced on each build so getTabAt indices always match the strip's current
        // children.
        this.tabViews = null;
        this.tabViews = new View[adapter.getCount()];
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView textView = null;
            if (this.tabViewResId != 0) {
                // A non-zero layout id inflates a custom tab whose title is found by titleViewId;
                // otherwise a plain TextView is built below.
                tabView = LayoutInflater.from(getContext()).inflate(this.tabViewResId, this.tabStrip, false);
                textView = (TextView) tabView.findViewById(this.titleViewId);
            }
            if (tabView == null) {
                TextView textView2 = new TextView(getContext(), null, 0);
                // Gravity 17 centers the title. Unit 2 is scaled pixels, so the size follows the
                // user's font scale.
                textView2.setGravity(17);
                textView2.setTextSize(2, (float) textSize);
                if (this.textBold) {
                    textView2.setTypeface(Typeface.DEFAULT, 1);
                } else {
                    textView2.setTypeface(Typeface.DEFAULT, 0);
                }
                if (this.hasCustomTextColors) {
                    textView2.setTextColor(this.unselectedTextColor);
                }
                // Wrap-content width and match-parent height, so tabs size to their titles unless
                // equal widths are requested.
                textView2.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
                if (this.tabBackgroundRes != 0) {
                    textView2.setBackgroundResource(this.tabBackgroundRes);
                } else if (Build.VERSION.SDK_INT >= 11) {
                    TypedValue outValue = new TypedValue();
                    getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    textView2.setBackgroundResource(outValue.resourceId);
                }
                // 10 dp of side padding; at density 2.0 that is 20 px.
                int paddingPx = (int) (10.0f * getResources().getDisplayMetrics().density);
                textView2.setPadding(paddingPx, 0, paddingPx, 0);
                tabView = textView2;
                textView = textView2;
            }
            if (textView == null && TextView.class.isInstance(tabView)) {
                textView = (TextView) tabView;
            }
            if (this.tabsEqualWidth) {
                // Zero width with weight 1 lets the strip split its width evenly among the tabs.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1.0f;
            }
            // textView must be non-null here, so a custom layout needs either a view with
            // titleViewId or a TextView root.
            textView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(tabClickListener);
            this.tabViews[i] = tabView;
            this.tabStrip.addView(tabView);
        }
    }

    public final View getTabAt(int index) {
        // Valid only after a pager has been set; before that, tabViews is null.
        return this.tabViews[index];
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.viewPager != null) {
            // Restores the scroll position to the selected tab once the view is attached.
            scrollToTab(this.viewPager.getCurrentItem(), 0);
        }
    }

    public final void scrollToTab(int tabIndex, int positionOffset) {
        int tabStripChildCount = this.tabStrip.getChildCount();
        if (tabStripChildCount != 0 && tabIndex >= 0 && tabIndex < tabStripChildCount) {
            View selectedChild = this.tabStrip.getChildAt(tabIndex);
            if (selectedChild != null) {
                // Example at density 2.0, where scrollOffset is 48: a tab with left 300 and offset
                // 50 gives 350 - 48 = 302.
                int targetScrollX = selectedChild.getLeft() + positionOffset;
                // The first tab with no offset stays flush at 0 instead of being shifted by
                // scrollOffset.
                if (tabIndex > 0 || positionOffset > 0) {
                    targetScrollX -= this.scrollOffset;
                }
                scrollTo(targetScrollX, 0);
            }
        }
    }

    public final void hideBottomBorder() {
        this.tabStrip.hideBottomBorder();
    }

    public final void selectTab(int position) {
        // Jumps without animation, then recolors using the pager's current item after the call
        // rather than the argument.
        this.viewPager.setCurrentItem(position, false);
        int childCount = this.tabStrip.getChildCount();
        int currentItem = this.viewPager.getCurrentItem();
        for (int i = 0; i < childCount; i++) {
            if (i != currentItem) {
                ViewColors.applyColor(this.tabViews[i], this.unselectedTextColor);
            } else {
                ViewColors.applyColor(this.tabViews[i], this.selectedTextColor);
            }
        }
    }

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport lets the strip stretch to the full width when the tabs are narrower than
        // the view.
        setFillViewport(true);
        // A 24 dp margin is subtracted in scrollToTab so some space to the left of the selected
        // tab stays in view.
        this.scrollOffset = (int) (24.0f * getResources().getDisplayMetrics().density);
        this.tabStrip = new SlidingTabStrip(context);
        addView(this.tabStrip, -1, -1);
    }
}
