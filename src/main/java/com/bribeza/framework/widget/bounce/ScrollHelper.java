package com.bribeza.framework.widget.bounce;

import android.os.Build;
import android.view.View;

/**
 * Scroll questions of BounceFrameLayout. From API 14 a view reports its own vertical scroll range;
 * below that the type rules of DefaultScrollHandler are the fallback.
 */
final class ScrollHelper {
    private static final ScrollHandler FALLBACK = new DefaultScrollHandler();

    private ScrollHelper() {
    }

    static boolean canScroll(View view, int dir) {
        if (Build.VERSION.SDK_INT >= 14) {
            return view.canScrollVertically(dir);
        }
        return FALLBACK.canScroll(view, dir);
    }

    static void scrollContent(View view, int deltaY) {
        FALLBACK.scrollContent(view, deltaY);
    }
}
