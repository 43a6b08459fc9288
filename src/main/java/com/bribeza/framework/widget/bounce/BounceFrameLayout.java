/*
 * A FrameLayout that lets its content be dragged vertically past the edge, at half the finger's
 * speed, whenever the scrollable descendant under the finger can't scroll any further that way. On
 * release it eases the content back to zero. dispatchTouchEvent runs a state machine over IDLE,
 * TOUCHING, CAN_SCROLL and DOWN_TO_UP, and computeScroll drives the Scroller back to IDLE. When a
 * bounce takes over, the child gets a CANCEL. When the bounce returns to zero and the target can
 * scroll again, a DOWN is replayed so the child picks up the rest of the gesture.
 */
package com.bribeza.framework.widget.bounce;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class BounceFrameLayout extends FrameLayout {
    /**
     * Static, so one flag governs every instance; when false, all events go straight to
     * FrameLayout.
     */
    private static boolean enabled = true;

    private PointF downPoint = new PointF();
    private PointF lastPoint = new PointF();
    private PointF delta = new PointF(); // 在move时记录一次移动的距离

    /**
     * Gesture phases: IDLE lets children handle moves, TOUCHING means this layout is offset and
     * owns moves, DOWN_TO_UP is the return animation, and CAN_SCROLL means the target child is
     * scrolling normally.
     */
    private static final int IDLE = 0x01;
    private static final int TOUCHING = 0x02;
    private static final int DOWN_TO_UP = 0x03;
    private static final int CAN_SCROLL = 0x04;

    private int state = IDLE;
    private Scroller scroller;

    /**
     * Half the platform touch slop, rounded up: a slop of 8 gives (8+1)/2 = 4 px, so vertical
     * drags are recognised early.
     */
    private final int touchSlop = (ViewConfiguration.get(getContext()).getScaledTouchSlop() + 1) / 2;
    private View touchTarget; // 记录最后一次touch的目标
    private boolean replayDown; // 回到原位后是否给子view补发了down
    private boolean touchHandled; // 子view是否仍在接收本次touch事件


    public BounceFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
    }

    public BounceFrameLayout(Context context) {
        this(context, null);
    }

    public BounceFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only ACTION_DOWN, ACTION_MOVE and ACTION_UP are examined; the bounce offset lives in this
     * view's own scrollY, where negative means content pulled down.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!enabled)
            return super.dispatchTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordTouch(event);
                touchTarget = locateScrollableView(event);
                // A finger landing during the return animation stops it and keeps dragging from
                // the current offset; the DOWN is consumed, so children never see it.
                if (state == DOWN_TO_UP) {
                    // 主动renew, 不再走super的dispatch
                    getParent().requestDisallowInterceptTouchEvent(true);
                    scroller.forceFinished(true);
                    state = TOUCHING;
                    return true;
                }
                // Marks that the child is receiving this gesture, so a later takeover knows it
                // must send a CANCEL.
                touchHandled = true;
                break;
            case MotionEvent.ACTION_MOVE: {
                delta.set(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                lastPoint.set(event.getX(), event.getY());
                // The drag is halved for resistance: a finger move of +20 px gives deltaY 10 and
                // scrollBy(0, -10), shifting content 10 px down.
                int deltaY = (int) (delta.y / 2);

                switch (state) {
                    case IDLE: {
                        int offsetY = (int) (event.getY() - downPoint.y);
                        int offsetX = (int) (event.getX() - downPoint.x);
                        // The direction is decided once the drag passes the slop and is more
                        // vertical than horizontal; from then on the parent may not intercept.
                        if (Math.abs(offsetY) > touchSlop && Math.abs(offsetY) > Math.abs(offsetX)) {
                            getParent().requestDisallowInterceptTouchEvent(true);

                            // canScroll asks whether the target can move opposite to the finger,
                            // for example toward its top when the finger moves down.
                            if (canScroll(touchTarget, deltaY)) {
                                state = CAN_SCROLL;
                                // After a replayed DOWN, the first move is applied straight to the
                                // content so the replayed gesture doesn't lose this step.
                                if (replayDown) {
                                    ScrollHelper.scrollContent(touchTarget, deltaY);
                                    replayDown = false;
                                }
                            } else {
                                state = TOUCHING;
                                scrollBy(0, -deltaY);
                                // The MOVE is turned into CANCEL in place, so the super call below
                                // cancels the child once.
                                if (touchHandled) {
                                    touchHandled = false;
                                    event.setAction(MotionEvent.ACTION_CANCEL);
                                }
                            }
                        }
                        break;
                    }
                    case TOUCHING: {
                        int lastScrollY = getScrollY();
                        int currentScrollY = getScrollY() - deltaY;
                        // If this step would cross zero, deltaY is clamped to land exactly on 0:
                        // at scrollY -6 with deltaY -10 the result would be 4, the product -24 is
                        // not above 0, so deltaY becomes -6 and scrollY becomes 0.
                        if (lastScrollY != 0 && lastScrollY * currentScrollY <= 0)
                            deltaY = getScrollY();
                        scrollBy(0, -deltaY);
                        if (getScrollY() == 0) {
                            state = IDLE;
                            // Back at rest with the child cancelled and scrollable: the MOVE is
                            // rewritten as a DOWN and the down point is reset, so the child starts
                            // a fresh gesture here.
                            if (!touchHandled && canScroll(touchTarget, deltaY)) {
                                replayDown = true;
                                touchHandled = true;
                                recordTouch(event);
                                event.setAction(MotionEvent.ACTION_DOWN);
                            }
                        } else {
                            // While still offset, the move is consumed and children see nothing.
                            return true;
                        }
                        break;
                    }
                    case CAN_SCROLL: {
                        // A halved delta of 0 (finger moved under 2 px) carries no direction, so
                        // no check is made.
                        if (deltaY == 0) break;
                        if (!canScroll(touchTarget, deltaY)) {
                            state = TOUCHING;
                            scrollBy(0, -deltaY);
                            if (touchHandled) {
                                touchHandled = false;
                                event.setAction(MotionEvent.ACTION_CANCEL);
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                // A replayed DOWN that never led to scrolling ends with CANCEL instead of UP, so
                // the child doesn't treat it as a tap.
                if (replayDown && state == IDLE) {
                    replayDown = false;
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return super.dispatchTouchEvent(event);
                }
                replayDown = false;
                // Any remaining offset is animated to 0 over 250 ms and the UP is consumed.
                if (getScrollY() != 0) {
                    state = DOWN_TO_UP;
                    scroller.startScroll(getScrollX(), getScrollY(),
                            0, -getScrollY(), 250);
                    ViewCompat.postInvalidateOnAnimation(this);
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void recordTouch(MotionEvent event) {
        downPoint.set(event.getX(), event.getY());
        lastPoint.set(event.getX(), event.getY());
    }

    /**
     * Each frame applies the Scroller position and goes back to IDLE once it finishes or reaches
     * 0.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            if (scroller.isFinished() || getScrollY() == 0) {
                scroller.abortAnimation();
                state = IDLE;
            }
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Descends from the first child to the deepest view under the touch point, stopping at the
     * first view that can scroll either way. It returns null when it reaches a non-ViewGroup or no
     * child contains the point.
     */
    private View locateScrollableView(MotionEvent ev) {
        View target = getChildAt(0); // assume only children
        // The point is moved into the child's space using this layout's scroll: touch y 200 with
        // scrollY -30 and child top 0 gives 170.
        int dispatchX = (int) (ev.getX() + getScrollX() - target.getLeft());
        int dispatchY = (int) (ev.getY() + getScrollY() - target.getTop());
        outter:
        while (target != null) {
            if (ScrollHelper.canScroll(target, -1) || ScrollHelper.canScroll(target, 1))
                break;
            if (!(target instanceof ViewGroup)) {
                target = null;
                break;
            }

            ViewGroup vTarget = (ViewGroup) target;
            int vScrollX = vTarget.getScrollX();
            int vScrollY = vTarget.getScrollY();
            // Children are tested from last to first, so the one drawn on top wins where they
            // overlap.
            for (int i = vTarget.getChildCount() - 1; i >= 0; i--) {
                View child_ = vTarget.getChildAt(i);
                if (vScrollX + dispatchX < child_.getLeft()
                        || vScrollX + dispatchX >= child_.getRight()
                        || vScrollY + dispatchY < child_.getTop()
                        || vScrollY + dispatchY >= child_.getBottom())
                    continue;
                target = child_;
                dispatchX += vScrollX - target.getLeft();
                dispatchY += vScrollY - target.getTop();
                continue outter;
            }
            target = null; // reset to null if didn't find target
        }
        return target;
    }

    /**
     * Null-safe wrapper that flips the sign, so callers pass finger direction, not scroll
     * direction.
     */
    private static boolean canScroll(View view, int dir) {
        return (view != null && ScrollHelper.canScroll(view, -dir));
    }

}
