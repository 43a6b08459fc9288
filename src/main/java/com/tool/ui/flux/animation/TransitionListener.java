package com.tool.ui.flux.animation;

/**
 * The abstract transition listener is a runtime listener of tweens.
 **/

public abstract class TransitionListener {

    /**
     * Every callback does nothing by default; override only the ones needed.
     */
    public void onTransitionStart(Transition gtween) {
    }

    public void onTransitionPause(boolean pause) {
    }

    public void onTransitionEnd(Transition gtween) {
    }

}
