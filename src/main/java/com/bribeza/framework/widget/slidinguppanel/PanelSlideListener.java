package com.bribeza.framework.widget.slidinguppanel;

import android.view.View;

/**
 * Told by SlidingUpPanelLayout as its panel moves. panel is the sliding child.
 */
public interface PanelSlideListener {
    /**
     * slideOffset runs from 0 (collapsed) to 1 (expanded).
     */
    void onPanelSlide(View panel, float slideOffset);

    void onPanelExpanded(View panel);

    void onPanelCollapsed(View panel);
}
