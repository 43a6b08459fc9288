/*
 * Hosts a two-page download screen, with one pager page for downloads in progress and one for
 * finished downloads, and passes list data from outside into those pages. createContentView builds
 * the pager and its adapter. Each list method then forwards to the page fragment that the adapter
 * caches, and returns without effect while no adapter exists. A tab requested through
 * setPendingTab is shown without animation when the view is built, then again with animation on
 * the next resume, after which pendingTab becomes -1. When there is nothing to show, showEmpty
 * swaps the tabs and title for a lazily built empty view.
 */
package com.bribeza.music.view.download;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tool.android.AppContext;
import com.tool.theme.Theme;
import com.tool.theme.ThemeManager;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.widget.EmptyView;
import com.bribeza.framework.widget.tab.SlidingTabLayout;
import com.bribeza.music.network.event.FilterEvent;
import com.bribeza.music.network.event.LayoutEvent;
import com.bribeza.music.network.event.ViewEvent;
import com.bribeza.music.gp.R;
import com.bribeza.music.view.NaviBarHost;
import com.bribeza.music.view.StatusBarHolder;
import com.bribeza.music.view.TabbedBaseFragment;
import com.bribeza.music.view.TitleProvider;
import com.bribeza.music.view.ViewPagerProvider;
import com.bribeza.remoteconfig.RemoteConfigLoader;

import java.util.List;
import java.util.Map;

public class DownloadMainFragment extends TabbedBaseFragment implements View.OnClickListener,  // Click on empty view.
        TitleProvider, StatusBarHolder, ViewPagerProvider, NaviBarHost {
    private static final String TAG = DownloadMainFragment.class.getSimpleName();

    private View titleContainer;
    ViewPager viewPager;
    private EmptyView emptyView;
    SlidingTabLayout tabLayout;

    private DownloadPagerAdapter pagerAdapter;
    /**
     * Tab to select on the next resume, 0 by default; -1 means no tab is pending.
     */
    int pendingTab = 0;

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        return anim;
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.download_main, null);
        titleContainer = rootView.findViewById(R.id.download_title_container);
        viewPager = (ViewPager) rootView.findViewById(R.id.download_viewpager);
        pagerAdapter = new DownloadPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 2 keeps both page fragments' views created while either
        // page is shown.
        viewPager.setOffscreenPageLimit(2);
        // Jumps to the requested tab without animation; onResume repeats the switch with animation
        // after layout.
        viewPager.setCurrentItem(pendingTab, false);
        // Only tabs 0 and 1 report a stats event; -1 or any other value reports nothing.
        switch (pendingTab) {
        case 0:
        	StatsReporter.reportDownloadEvent("doing");
        	break;
        case 1:
        	StatsReporter.reportDownloadEvent("done");
        	break;
    	default:
    		break;
        }

        return rootView;
    }

    @Override
    public final void attachNaviBar(View naviBar) {
        // The back button posts ViewEvent(9). The secondary title shows the download title and has
        // any earlier click listener removed.
        ImageView backBtn = (ImageView) naviBar.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                EventBusHelper.postEvent(new ViewEvent(9));
            }
        });

        TextView secondary = (TextView) naviBar.findViewById(R.id.local_secondary_title);
        secondary.setOnClickListener(null);
        secondary.setText(R.string.download_title);
    }

    @Override
    protected final void setupTabLayout(SlidingTabLayout tabLayout) {
        super.setupTabLayout(tabLayout);
        // Kept so that the resume Runnable and showEmpty can reach the tab strip; both assume this
        // method ran before them.
        this.tabLayout = tabLayout;
    }

    @Override
    public final ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void onResume() {
        super.onResume();
        // LayoutEvent(2) is posted on every resume; events 0 and 1 follow only for pages whose
        // views already exist. This relies on createContentView having built pagerAdapter.
        EventBusHelper.postEvent(new LayoutEvent(2));
        if (pagerAdapter.getDownloadingFragment().hasContentView()) {
            EventBusHelper.postEvent(new LayoutEvent(0));
        }
        if (pagerAdapter.getDownloadedFragment().isViewCreated()) {
            EventBusHelper.postEvent(new LayoutEvent(1));
        }
        if (pendingTab != -1) {
            // Posted to the pager's queue so the switch runs after pending layout. It then resets
            // pendingTab to -1 so later resumes leave the current tab alone. Example:
            // setPendingTab(1) then resume animates page 1 into view, scrolls the strip to tab 1
            // and sets pendingTab to -1.
            viewPager.post(new Runnable() {
                @Override
                public final void run() {
                    viewPager.setCurrentItem(pendingTab, true);
                    tabLayout.scrollToTab(pendingTab, 0);
                    pendingTab = -1;
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Posts a FilterEvent each time the view is torn down.
        EventBusHelper.postEvent(new FilterEvent());
    }

    /**
     * -1 is ignored, so this cannot cancel a pending tab; any other value is stored as is, with no
     * range check.
     */
    public final void setPendingTab(int tabIndex) {
        if (tabIndex == -1) {
            return;
        }

        pendingTab = tabIndex;
    }

    /**
     * Replaces the whole in-progress list. Like every list method below, it returns without effect
     * before createContentView builds the adapter, so earlier data is dropped, not queued.
     */
    public final void setDownloadingList(List<Map<String, Object>> data) {
        if (pagerAdapter == null) {
            return;
        }

        DownloadingFragment fragment = pagerAdapter.getDownloadingFragment();
        fragment.setTasks(data);
    }

    public final void setDownloadedList(List<Map<String, Object>> data) {
        if (pagerAdapter == null) {
            return;
        }
        DownloadedFragment fragment = pagerAdapter.getDownloadedFragment();
        fragment.setItems(data);
    }

    public final void addDownloadingTask(Map<String, Object> data) {
        if (pagerAdapter == null) {
            return;
        }
        DownloadingFragment fragment = pagerAdapter.getDownloadingFragment();
        fragment.addTask(data);
    }

    /**
     * taskSeq names the task; the page fragment does the matching.
     */
    public final void removeDownloadingTask(short taskSeq) {
        if (pagerAdapter == null) {
            return;
        }
        DownloadingFragment fragment = pagerAdapter.getDownloadingFragment();
        fragment.removeTask(taskSeq);
    }

    public final void addDownloadedTask(Map<String, Object> data) {
        if (pagerAdapter == null) {
            return;
        }
        DownloadedFragment fragment = pagerAdapter.getDownloadedFragment();
        fragment.addItem(data);
    }

    public final void removeDownloadedTask(short taskSeq) {
        if (pagerAdapter == null) {
            return;
        }
        DownloadedFragment fragment = pagerAdapter.getDownloadedFragment();
        fragment.removeItem(taskSeq);
    }

    public final void updateDownloadingTask(Map<String, Object> data) {
        if (pagerAdapter == null) {
            return;
        }
        DownloadingFragment fragment = pagerAdapter.getDownloadingFragment();
        fragment.updateTask(data);
    }

    public final void updateDownloadedTask(Map<String, Object> data) {
        if (pagerAdapter == null) {
            return;
        }
        DownloadedFragment fragment = pagerAdapter.getDownloadedFragment();
        fragment.updateItem(data);
    }

    /**
     * Showing the empty state hides the tab strip and title. show=false restores them and hides
     * the empty view, or leaves it alone if it was never built. Needs setupTabLayout and
     * createContentView to have run.
     */
    public final void showEmpty(boolean show) {
        int visibility = show ? View.GONE : View.VISIBLE;
        tabLayout.setVisibility(visibility);
        titleContainer.setVisibility(visibility);

        if (show) {
            // Built once, on first need. Weight 1 lets it take the leftover height in a
            // LinearLayout parent.
            if (emptyView == null) {
                emptyView = (EmptyView) LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1.0f;
                ((TextView) emptyView.findViewById(R.id.title)).setText(R.string.download_empty_title);
                emptyView.findViewById(R.id.btn_refresh).setOnClickListener(this);
                AppContext.checkInitialized();
                emptyView.applyTheme(ThemeManager.getInstance().getCurrentTheme());
                // rootView here is the inherited field, not the local variable in
                // createContentView.
                if (rootView != null) {
                    ((ViewGroup) rootView).addView(emptyView, params);
                }
            }
            emptyView.setVisibility(View.VISIBLE);
        } else if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * True only while an empty view exists and is visible.
     */
    public final boolean isEmptyShown() {
        return emptyView != null && emptyView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        // The refresh button posts ViewEvent(13) unless the RemoteConfigLoader check returns true,
        // in which case the click does nothing.
        if (!RemoteConfigLoader.isGoogleHomeUrl()) {
            EventBusHelper.postEvent(new ViewEvent(13));
        }
    }

    @Override
    public final String getTitle() {
        return "fdownload";
    }

    @Override
    public final void onThemeChanged(Theme theme) {
        // Only the empty view needs extra theming here, and it may not exist yet.
        super.onThemeChanged(theme);
        if (emptyView != null) {
            emptyView.applyTheme(theme);
        }
    }
}
