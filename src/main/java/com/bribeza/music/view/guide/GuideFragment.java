/*
 * Shows the three guide pages, each with an image, a title and a subtitle, in a ViewPager with an
 * indicator view bound to it. It posts ProgressEvent 1 when resumed and ProgressEvent 2 when its
 * view is destroyed.
 */
package com.bribeza.music.view.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bribeza.base.util.EventBusHelper;
import com.bribeza.music.gp.R;
import com.bribeza.music.network.event.ProgressEvent;
import com.bribeza.music.view.menupanel.MenuPanelPager;

public final class GuideFragment extends Fragment {
    private RelativeLayout rootView = null;
    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    private MenuPanelPager indicator;

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = (RelativeLayout) inflater.inflate(R.layout.guide_main, null);

        pager = (ViewPager) rootView.findViewById(R.id.guide_pager);
        // With three pages, a limit of 2 keeps every page created from any position.
        pager.setOffscreenPageLimit(2);
        // A child fragment manager makes the page fragments nested in, and owned by, this
        // fragment.
        pagerAdapter = new GuidePagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);

        // Any view in the layout that implements MenuPanelPager can serve as the indicator;
        // binding requires the adapter set just above.
        indicator = (MenuPanelPager) rootView.findViewById(R.id.guide_indicator);
        indicator.bindViewPager(pager);
        return rootView;
    }

    public final void onResume() {
        super.onResume();
        EventBusHelper.postEvent(new ProgressEvent(1));
    }

    public final void onDestroyView() {
        super.onDestroyView();
        EventBusHelper.postEvent(new ProgressEvent(2));
    }

    /**
     * These accessors need onCreateView to have run, since pager and pagerAdapter are set there.
     */
    public final int getCurrentItem() {
        return pager.getCurrentItem();
    }

    public final int getPageCount() {
        return pagerAdapter.getCount();
    }

    public final void setCurrentItem(int item) {
        pager.setCurrentItem(item);
    }
}
