/*
 * Base class for SwipeListView callbacks that lets a subclass override only the events it needs.
 * onChangeSwipeMode picks each row's open direction, and the other methods report opens, clicks on
 * either view, and adapter data changes.
 */
package com.renvania.swipelistview;

/**
 * Hears what happens to the rows of a SwipeListView; each method does nothing unless overridden.
 */
public class SwipeBaseAdapter {

    /**
     * The way the row at position opens: 2 to the right, 3 to the left, -1 the list's default
     * (left).
     */
    public int onChangeSwipeMode(int position) {
        return -1;
    }

    public void onOpened(int position, boolean toRight) {
    }

    public void onBackViewClicked(int position) {
    }

    public void onFrontViewClicked(int position) {
    }

    public void onListChanged() {
    }
}
