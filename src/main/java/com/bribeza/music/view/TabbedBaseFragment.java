/*
 * Builds a fragment's view by wrapping a subclass's content in optional header bars, picked by
 * which marker interfaces the subclass implements. StatusBarHolder adds a status placeholder,
 * NaviBarHost a secondary navigation bar, and ViewPagerProvider a sliding tab strip bound to the
 * provided ViewPager. onCreateView stacks these above the content in a vertical LinearLayout,
 * keeps the result in rootView, then calls onThemeChanged, which colours the headers it finds in
 * rootView and cross-fades the background. TitleProvider subclasses report a view-show statistic
 * when they become visible, and MediaListContract subclasses listen for theme changes between
 * onCreateView and onDestroyView.
 */
package com.bribeza.music.view;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tool.android.AppContext;
import com.tool.theme.Theme;
import com.tool.theme.ThemeListener;
import com.tool.theme.ThemeManager;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.widget.SwipeBackLayout;
import com.bribeza.framework.widget.tab.SlidingTabLayout;
import com.bribeza.music.gp.R;

public abstract class TabbedBaseFragment extends Fragment implements ThemeListener {
    /** Root view of the fragment, wrapping the content with any header bars */
    protected View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This covers a page that is already visible when created; setUserVisibleHint below
        // reports on each later call with true, so paging back to a page reports it again.
        if (getUserVisibleHint() && this instanceof TitleProvider) {
            StatsReporter.reportViewShow(((TitleProvider)this).getTitle());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser && this instanceof TitleProvider) {
            StatsReporter.reportViewShow(((TitleProvider)this).getTitle());
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View child = createContentView(inflater, container, savedInstanceState);

        // One bit per marker interface: 1 for the status placeholder, 2 for the navigation bar, 4
        // for the tab strip. A fragment that is both StatusBarHolder and ViewPagerProvider gets 1
        // | 4 = 5, so it receives the placeholder and the tabs but no navigation bar.
        int status = this instanceof StatusBarHolder ? 1 : 0;
        int toolbar = this instanceof NaviBarHost? 2 : 0;
        int slidingtab = this instanceof ViewPagerProvider? 4 : 0;
        int flag = (status | toolbar | slidingtab);

        LinearLayout linearLayout = null;
        // The vertical wrapper exists only when some marker applies; with flag 0 it stays null and
        // the content view becomes rootView unchanged.
        if (flag != 0) {
            linearLayout = new LinearLayout(getActivity());
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
        }

        // These blocks run in a fixed order, and that order sets the headers from top to bottom:
        // status placeholder, navigation bar, tab strip, with the content added last.
        if ((flag & 1) != 0) {
            inflater.inflate(R.layout.status_placeholder, linearLayout);
        }

        if ((flag & 2) != 0) {
            ((NaviBarHost) this).attachNaviBar(inflater.inflate(getLayoutRes(), linearLayout));
        }

        if ((flag & 4) != 0) {
            ViewPagerProvider provider = (ViewPagerProvider) this;
            inflater.inflate(R.layout.sliding_tab, linearLayout);
            // The strip is found by id anywhere in the wrapper. getViewPager is called only after
            // createContentView has run, so a subclass can build its ViewPager there and have it
            // ready here.
            SlidingTabLayout tabLayout = (SlidingTabLayout) linearLayout.findViewById(R.id.slidingtab);
            setupTabLayout(tabLayout);
            tabLayout.setViewPager(provider.getViewPager());
        }

        if (linearLayout != null && linearLayout.getChildCount() > 0) {
            // Zero height with weight 1 lets the content take whatever vertical space the headers
            // leave.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, 0);
            params.weight = 1.0f;

            linearLayout.addView(child, params);
            rootView = linearLayout;
        } else {
            rootView = child;
        }
        // Theme colours are applied once here, after rootView is set, because onThemeChanged
        // looks up its header views in rootView. Only MediaListContract fragments stay registered
        // for later changes, and they unregister in onDestroyView.
        AppContext.checkInitialized();
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        onThemeChanged(theme);
        if (this instanceof MediaListContract) {
            AppContext.checkInitialized();
            ThemeManager.getInstance().addListener(this);
        }

        // NaviBarHost fragments are returned inside a SwipeBackLayout. rootView stays the inner
        // view, so theme lookups still reach the headers.
        if (toolbar != 0){
            SwipeBackLayout locDetailSwipLayout = new SwipeBackLayout(getActivity());
            locDetailSwipLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            locDetailSwipLayout.addView(rootView);
            return locDetailSwipLayout;
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Mirrors the registration in onCreateView, so a MediaListContract fragment stops
        // receiving theme changes once its views are gone.
        if (this instanceof MediaListContract) {
            AppContext.checkInitialized();
            ThemeManager.getInstance().removeListener(this);
        }
        super.onDestroyView();
    }

    /**
     * Subclasses return false to keep onThemeChanged from replacing the root background.
     */
    protected boolean shouldAnimateBackground() {
        return true;
    }

    /**
     * Fragment should override to use customized secondary navigation bar.
     * @return The resource Id of the layout xml.
     */
    protected int getLayoutRes() {
        return R.layout.local_secondary_navi_bar;
    }

    /**
     * Runs during onCreateView just before onThemeChanged, which sets the same text colours again,
     * replaces the white indicator with the theme's tab text colour and sets the strip background.
     * The equal tab widths, hidden border, indicator thickness and transparent dividers set here
     * are kept.
     */
    protected void setupTabLayout(SlidingTabLayout local_mediaSilingTab) {
        Resources res = getActivity().getResources();
        int tabIndicatorHeight = res.getDimensionPixelOffset(R.dimen.tab_indicator_height);
        local_mediaSilingTab.hideBottomBorder();
        local_mediaSilingTab.setTabsEqualWidth();
        local_mediaSilingTab.setSelectedIndicatorThickness(tabIndicatorHeight);
        SlidingTabLayout.setTextSize();
        AppContext.checkInitialized();
        local_mediaSilingTab.setTextColors(0x4dffffff,
                ThemeManager.getInstance().getCurrentTheme()
                        .getColor(13465));
        local_mediaSilingTab.setSelectedIndicatorColors(new int[]{Color.WHITE});
        local_mediaSilingTab.setDividerColors(new int[]{Color.TRANSPARENT});
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Only fragments with no header marker are affected, and only when they exit because their
        // parent fragment is being removed. They get an alpha 1-to-1 animation, staying fully
        // opaque for the configured fragment animation duration. Every other case gets the default
        // animation.
        boolean noAnimated = this instanceof StatusBarHolder || this instanceof NaviBarHost
                || this instanceof ViewPagerProvider;
        if (!noAnimated && !enter && getParentFragment() != null
                && getParentFragment().isRemoving()) {
            Animation transition = new AlphaAnimation(1, 1);
            transition.setDuration(getResources().getInteger(R.integer.fragment_animation_duration));
            return transition;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Called first in onCreateView. The returned view becomes the content below any headers, or
     * rootView itself when there are none. ViewPagerProvider subclasses must have their pager
     * ready by the time this returns.
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Reads the current theme at call time, so a stored result does not follow later theme
     * changes; AppContext must already be initialized.
     */
    protected static int getPrimaryColor() {
        AppContext.checkInitialized();
        return ThemeManager.getInstance().getCurrentTheme()
                .getColor(-1706256547);
    }

    protected static int getSecondaryColor() {
        AppContext.checkInitialized();
        return ThemeManager.getInstance().getCurrentTheme()
                .getColor(643616814);
    }

    /**
     * Needs rootView set and, for each implemented marker interface, the matching header view
     * inside it; a missing id would throw here.
     */
    @Override
    public void onThemeChanged(Theme theme) {
        // primary color.
        int color = theme.getColor(-1965058759);

        // The strip takes the primary colour as its background, and the theme's tab text colour
        // for both the selected text and the indicator.
        if ( this instanceof ViewPagerProvider) {
            int tabTextColor = theme.getColor(13465);
            SlidingTabLayout tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.slidingtab);
            tabLayout.setBackgroundColor(color);
            tabLayout.setTextColors(0x4dffffff, tabTextColor);
            tabLayout.setSelectedIndicatorColors(new int[]{tabTextColor});
        }

        if (this instanceof StatusBarHolder) {
            View view = rootView.findViewById(R.id.status_holder);
            view.setBackgroundColor(color);
        }

        // Only the default navigation bar layout is coloured, because the toolbar and title ids
        // come from that layout; a subclass returning another layout from getLayoutRes gets no
        // colouring from this block.
        if (this instanceof NaviBarHost && getLayoutRes() == R.layout.local_secondary_navi_bar) {
            View toolbar = rootView.findViewById(R.id.toolbar);
            toolbar.setBackgroundColor(color);
            TextView textView = (TextView) rootView.findViewById(R.id.local_secondary_title);
            textView.setTextColor(theme.getColor(640805853));
        }

        if (shouldAnimateBackground()) {
            // If an earlier theme change left a TransitionDrawable, its end layer becomes the new
            // start, so repeated changes fade from the last shown background instead of nesting
            // transitions. With no background yet, the themed drawable is set directly without a
            // fade; otherwise the fade runs over 500 ms.
            Drawable drawable = rootView.getBackground();
            Drawable drawables[] = new Drawable[2];
            drawables[0] = (drawable instanceof TransitionDrawable) ? ((TransitionDrawable) drawable)
                    .getDrawable(1) : drawable;
            drawables[1] = theme.getDrawable(956893940, -1, -1);
            if (drawable == null) {
                rootView.setBackgroundDrawable(drawables[1]);
            } else {
                TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
                rootView.setBackgroundDrawable(transitionDrawable);
                transitionDrawable.startTransition(500);
            }
        }
    }
}
