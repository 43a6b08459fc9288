/*
 * Three constructors feed BusMessage: a boolean boxed with a fixed 7, a lone int, or an int, short
 * and View.
 */
package com.bribeza.music.network.event;

import android.view.View;

import com.bribeza.framework.BusMessage;

public final class ViewEvent extends BusMessage {
    public ViewEvent(boolean selected) {
        super(7, (Boolean)selected);
    }

    public ViewEvent(int refType) {
        super(refType);
    }

    public ViewEvent(int type, short next, View callback) {
        super(type, next, callback);
	}
}
