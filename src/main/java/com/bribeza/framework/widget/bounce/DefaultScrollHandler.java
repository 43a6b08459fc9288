/*
 * Default scroll test and scroll action for the bounce layout. Views implementing ScrollingView
 * are judged by their vertical offset against range minus extent. AbsListView, ScrollView and
 * Gallery report true in either direction, and only ScrollView is moved by scrollContent.
 */
package com.bribeza.framework.widget.bounce;

import android.support.v4.view.ScrollingView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Gallery;
import android.widget.ScrollView;

class DefaultScrollHandler implements ScrollHandler {

    @Override
    public boolean canScroll(View view, int dir) {
        if (view instanceof ScrollingView) {
            ScrollingView pager = (ScrollingView) view;
            int index = pager.computeVerticalScrollOffset();
            // Scrollable distance: a range of 1000 with an extent of 400 gives 600; offset 599
            // with dir > 0 returns false because of the pages - 1 bound.
            int pages = pager.computeVerticalScrollRange() - pager.computeVerticalScrollExtent();
            if (pages != 0) {
                if (dir < 0) {
                    return index > 0;
                } else
                    return index < pages - 1;
            }
            // No scrollable distance means neither direction can scroll.
            return false;
        } else {
            return view instanceof AbsListView
                    || view instanceof ScrollView
                    || view instanceof Gallery;
        }
    }

    @Override
    public void scrollContent(View view, int deltaY) {
        // Other view types are left unmoved.
        if (view instanceof ScrollView) {
            view.scrollBy(0, deltaY);
        }
    }

}
