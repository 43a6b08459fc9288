/*
 * A layout that opens and closes by animating its height between 0 and a full height read from a
 * style attribute. The animation runs through the scale property. expand, collapse and toggle
 * start 200 ms animations. isOpen holds the state being moved to, expanded holds the latest
 * request, and animating blocks overlapping runs. When a run ends and the request differs from
 * isOpen, the opposite animation starts. A touch release schedules a collapse 300 ms later, and
 * the drawer swallows touches until that is done.
 */
package com.bribeza.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.bribeza.music.StyleableIds;

public class SmartDrawer extends LinearLayout {
    /**
     * Fraction of fullHeight in use, from 0 (closed) to 1 (open). The animators set it through
     * setScale.
     */
    private float scale;
    /**
     * Read from the first attribute of StyleableIds.attrsFifthSingle. It stays -1 when that
     * attribute is absent.
     */
    private float fullHeight = -1;
    /**
     * Latest requested state. It can differ from isOpen while an animation is running.
     */
    boolean expanded;
    boolean animating;
    boolean isOpen = false;
    DrawerListener listener;
    /**
     * True from a touch release until an animation ends. While it is true, all touches are
     * intercepted and consumed.
     */
    boolean pendingCollapse = false;

    public SmartDrawer(Context context) {
        this(context, null);
    }

    public SmartDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.attrsFifthSingle);
        fullHeight = a.getDimension(0, -1);
        a.recycle();
    }

    /**
     * During a running collapse this only records the request, and the collapse end listener then
     * calls expand again. Trace: collapse starts and sets isOpen to false, then expand sets
     * expanded to true. When the collapse ends, true != false, so this expand runs.
     */
    public final void expand() {
        if (!isOpen) {
            expanded = true;
            if (!animating) {
                isOpen = true;
                // Given a single value, the animator reads the current scale as its start, so an
                // expand starts from wherever the drawer is.
                ObjectAnimator anim = ObjectAnimator.ofFloat(this, "scale", 1);
                anim.setDuration(200);
                anim.start();
                animating = true;
                anim.addListener(new Animator.AnimatorListener() {

                    @Override
                    public final void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        animating = false;
                        if (expanded != isOpen) {
                            collapse();
                        } else {
                            // When the drawer sits inside a ListView header, the list scrolls to
                            // show the opened drawer. For example, with a drawer bottom of 300 and
                            // a visible header bottom of 200, it scrolls 100 px over 200 ms.
                            ViewParent parent1 = getParent().getParent();
                            if (parent1 instanceof ListView) {
                                ListView list = (ListView) parent1;
                                View header = (View) getParent();
                                Rect rect = new Rect();
                                header.getLocalVisibleRect(rect);
                                list.smoothScrollBy(getBottom() - rect.bottom, 200);
                            }
                        }
                        pendingCollapse = false;
                        if (listener != null) {
                            DrawerListener drawerListener = listener;
                            boolean open = isOpen;
                        }
                    }

                    @Override
                    public final void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public final void onAnimationRepeat(Animator animation) {
                    }

                });
            }
        }
    }

    /**
     * Posted by onInterceptTouchEvent. It is removed on detach and by reset, so it cannot fire
     * afterwards.
     */
    private Runnable collapseTask = new Runnable() {
        @Override
        public final void run() {
            collapse();
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The first release schedules the collapse and still lets the event through. Later events
        // are intercepted until pendingCollapse is cleared at the end of an animation.
        if (!pendingCollapse) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                pendingCollapse = true;
                postDelayed(collapseTask, 300);
            }
            return super.onInterceptTouchEvent(ev);
        } else {
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pendingCollapse ? true : super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the delayed collapse, so it cannot run on a view that has left the window.
        removeCallbacks(collapseTask);
        super.onDetachedFromWindow();
    }

    public final void collapse() {
        if (isOpen) {
            expanded = false;
            if (!animating) {
                isOpen = false;
                // Unlike expand, this always runs from 1 to 0, so a collapse starts from fully
                // open.
                ObjectAnimator anim = ObjectAnimator.ofFloat(this, "scale", 1, 0);
                anim.setDuration(200);
                anim.start();
                animating = true;
                anim.addListener(new Animator.AnimatorListener() {

                    @Override
                    public final void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        animating = false;
                        pendingCollapse = false;
                        // Reverses into an expand when one was requested during this collapse.
                        if (expanded != isOpen) {
                            expand();
                        }
                        if (listener != null) {
                            DrawerListener drawerListener = listener;
                            boolean open = isOpen;
                        }
                    }

                    @Override
                    public final void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public final void onAnimationRepeat(Animator animation) {
                    }

                });
            }
        }
    }

    /**
     * Returns the state being moved to: true when an expand was started or requested.
     */
    public final boolean toggle() {
        if (isOpen) {
            collapse();
            return false;
        } else {
            expand();
            return true;
        }
    }

    public void setScale(float scale) {
        this.scale = scale;
        // For example, a fullHeight of 400 and a scale of 0.5 give a height of 200. The view needs
        // layout params from a parent before it can be scaled.
        int newHeight = (int) (fullHeight * this.scale);
        getLayoutParams().height = newHeight;
        requestLayout();
    }

    public float getScale() {
        return scale;
    }

    /**
     * Jumps to closed with no animation. The pending collapse is cancelled first, so it cannot run
     * afterwards.
     */
    public final void reset() {
        isOpen = false;
        removeCallbacks(collapseTask);
        setScale(0);
        isOpen = false;
        if (listener != null) {
            DrawerListener drawerListener = listener;
            boolean open = isOpen;
        }
    }
}
