/*
 * Fired by ShimmerTextView the first time it receives a size.
 */
package com.bribeza.framework.widget.shimmingtextview;

public interface ShimmerCallback {
    void onStart();
}
