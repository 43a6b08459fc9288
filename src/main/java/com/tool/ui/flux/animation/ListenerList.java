/*
 * Keeps transition listeners in an accumulator whose clone and copy both build a new ListenerList
 * and fill it through copyTo.
 */
package com.tool.ui.flux.animation;

import com.tool.util.collect.DefaultAccumulator;

public final class ListenerList extends DefaultAccumulator {
    @Override
    public final Object clone() {
        return copy();
    }

    public final ListenerList copy() {
        ListenerList copy = new ListenerList();
        copyTo(copy);
        return copy;
    }

}
