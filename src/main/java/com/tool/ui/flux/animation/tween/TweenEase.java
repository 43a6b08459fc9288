package com.tool.ui.flux.animation.tween;

import com.tool.ui.flux.animation.easing.Interpolator;

/**
 * The easing an ObjectTween keeps for its targets.
 */
public interface TweenEase extends Interpolator {
}
