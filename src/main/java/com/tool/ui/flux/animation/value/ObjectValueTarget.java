package com.tool.ui.flux.animation.value;

/**
 * Holds the start and end objects of an ObjectTween, which hands them on to its TweenTargets.
 */
public class ObjectValueTarget extends ValueTarget {
}
