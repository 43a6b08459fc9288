/*
 * Base for the music screens. It casts the screen manager to MainController, reaches the view
 * holder and the model through it, and records monotonic timestamps on attach and detach so
 * subclasses can tell how long a screen was shown.
 */
package com.bribeza.music.controller;

import com.bribeza.framework.Screen;
import com.bribeza.framework.ScreenManager;
import com.bribeza.music.MainController;
import com.bribeza.music.MainFragmentManager;
import com.bribeza.music.model.ModelHub;

public abstract class BasePresenter extends Screen {
    /**
     * Set in attach, as stopNanos is in detach; both stay 0 until then.
     */
    protected long startNanos;
    protected long stopNanos;

    public BasePresenter() {
        this.startNanos = 0;
        this.stopNanos = 0;
    }

    protected final MainController getController() {
        return (MainController) this.manager;
    }

    protected final MainFragmentManager getViewHolder() {
        return getController().getViewHolder();
    }

    protected final ModelHub getModel() {
        return getController().logStack();
    }

    @Override
    protected void attach(ScreenManager screenManager) {
        this.startNanos = System.nanoTime();
        super.attach(screenManager);
    }

    @Override
    protected void detach(ScreenManager screenManager) {
        this.stopNanos = System.nanoTime();
        super.detach(screenManager);
    }
}
