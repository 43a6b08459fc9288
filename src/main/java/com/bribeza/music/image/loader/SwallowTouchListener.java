/*
 * Consumes every touch on the view it is attached to, so touches are not passed on to views
 * beneath it.
 */
package com.bribeza.music.image.loader;

import android.view.MotionEvent;
import android.view.View;

public final class SwallowTouchListener implements View.OnTouchListener {
    final PlayerPanel owner;

    public SwallowTouchListener(PlayerPanel playerPanel) {
        this.owner = playerPanel;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
