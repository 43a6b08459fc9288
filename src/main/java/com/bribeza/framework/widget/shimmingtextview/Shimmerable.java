package com.bribeza.framework.widget.shimmingtextview;

/**
 * Views driven by ShimmerStarter. In ShimmerTextView, setActive toggles shader drawing.
 */
public interface Shimmerable {
    boolean isActive();

    void setActive(boolean active);

    void setCallback(ShimmerCallback callback);
}
