/*
 * Holds an interpolator and two indexes, which Transition setters reset to null or -1.
 */
package com.tool.ui.flux.animation;

import com.tool.ui.flux.animation.easing.Interpolator;

final class TransitionSnapshot {

    public Interpolator interpolator = null;
    public int startIndex = -1;
    public int stopIndex = -1;

}
