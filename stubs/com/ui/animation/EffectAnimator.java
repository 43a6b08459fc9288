// Stand-in (stubs/) for com.ui.animation.EffectAnimator, outside animation code that can't be had.
// Only the member the project calls: ScanningView stops its ripple and pulse effects with stop().
package com.ui.animation;

/**
 * An effect animation that a view runs. The project never creates or starts one, so stopping it
 * has nothing to end.
 */
public class EffectAnimator {
    public void stop() {
    }
}
