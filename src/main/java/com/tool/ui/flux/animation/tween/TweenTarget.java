/*
 * Pairs an abstract refresh step with a Values holder that the tween fills in before each refresh.
 */
package com.tool.ui.flux.animation.tween;

/**
 * One object property driven by an ObjectTween. The tween pushes its start, end or current value
 * into property, and refresh() applies it to the object.
 */
public abstract class TweenTarget {
    public final Values property = new Values();

    /**
     * Applies the property's values to the object; true when the object changed.
     */
    public abstract boolean refresh();

    /**
     * Plain public slots: the setters store the given object as it is, with no copy and no type
     * check.
     */
    public static final class Values {
        public Object start;
        public Object end;
        public Object current;

        public void setStart(Object value) {
            start = value;
        }

        public void setEnd(Object value) {
            end = value;
        }

        public void setCurrent(Object value) {
            current = value;
        }
    }
}
