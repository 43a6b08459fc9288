package com.bribeza.framework.widget.slidinguppanel;

/**
 * Where SlidingUpPanelLayout's panel rests: only its collapsed strip shows, or it covers the
 * layout.
 */
public enum PanelState {
    COLLAPSED, EXPANDED
}
