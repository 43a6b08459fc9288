package com.bribeza.framework.widget.bounce;

import android.view.View;

/**
 * Tells BounceFrameLayout whether a view can scroll its content vertically and moves it.
 */
interface ScrollHandler {
    /**
     * dir below 0 asks about scrolling towards the top, above 0 towards the bottom.
     */
    boolean canScroll(View view, int dir);

    void scrollContent(View view, int deltaY);
}
