/*
 * Lets the user drag this layout's children to the right. Letting go past half the width slides
 * them off and then either posts an ErrorEvent through EventBusHelper or, after slideOut, finishes
 * the hosting activity. A shorter drag springs back. Movement is done by scrolling this layout
 * itself (scrollX goes negative) through a Scroller, which computeScroll advances frame by frame.
 * ViewPagers found in onLayout keep their swipes while they are past their first page, and a
 * shadow is drawn along the content's left edge.
 */
package com.bribeza.framework.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.music.gp.R;
import com.bribeza.music.network.event.ErrorEvent;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Swipe to back layout
 */
public class SwipeBackLayout extends FrameLayout {
    private static final String tag = SwipeBackLayout.class.getSimpleName();
    /**
     * Raw screen coordinates of the touch down point.
     */
    private int downX;
    private int downY;
    /**
     * Raw x of the previous move, used to turn each move into a scroll step.
     */
    private int lastX;
    /**
     * Width of this layout, set on each changed layout. It sets the half-width threshold and the
     * slide-out distance.
     */
    private int screenWidth;
    private int touchSlop;
    /**
     * Set once a move passes the slop rightwards with little vertical drift. It is cleared on
     * release.
     */
    private boolean swiping;
    /**
     * True while the slide-out scroll runs. computeScroll checks it to act once the scroll
     * finishes.
     */
    private boolean finishing;
    /**
     * The view that is scrolled and measured for the shadow.
     */
    private View content;
    private Scroller scroller;
    private Drawable shadow;
    private List viewPagers;
    private boolean slideOut;
    
    /**
     * SwipeBackLayout constructor.
     * @param context
     */
    public SwipeBackLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        viewPagers = new LinkedList();

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // Raises the slop to at least 16 px.
        if (touchSlop < 16) {
            touchSlop = 16;
        }

        scroller = new Scroller(context);

        shadow = getResources().getDrawable(R.drawable.shadow_left);

        // Content is this layout, so scrolling it moves all its children together.
        content = this;
    }

    /**
     * SwipeBackLayout constructor.
     * @param context
     */
    public SwipeBackLayout(Context context) {
        this(context, null, 0);
    }

    /**
     * SwipeBackLayout constructor.
     * @param context
     */
    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ViewPager viewPager = null;
        
        // Picks the first collected pager whose visible rect contains the event point. That rect is
        // in window coordinates, so the point is moved there from this layout's own.
        if (viewPagers != null && viewPagers.size() != 0) {
            final Rect rect = new Rect();
            final int[] origin = new int[2];
            getLocationInWindow(origin);
            
            for (Iterator i = viewPagers.iterator(); i.hasNext();) {
                ViewPager v = (ViewPager) i.next();
                
                v.getGlobalVisibleRect(rect);
                if (rect.contains(origin[0] + (int) ev.getX(), origin[1] + (int) ev.getY())) {
                    viewPager = v;
                    break;
                }
            }
        }
        
        // A pager past page 0 keeps the gesture so it can page back. On page 0, a right swipe
        // falls through to the back gesture.
        final boolean viewPagerScrolling = viewPager != null && viewPager.getCurrentItem() != 0;
        if (viewPagerScrolling) {
            return super.onInterceptTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are used so that down, move and release share one screen frame.
                downX = lastX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                int xOffset = (int) ev.getRawX() - downX;
                int yOffset = (int) ev.getRawY() - downY;
                // Intercepts only a rightward move beyond the slop with vertical drift under it.
                // With a slop of 16, dx 20 and dy 5 is taken, but dx 20 and dy 18 is not.
                if (xOffset > touchSlop && Math.abs(yOffset) < touchSlop) {
                    return true;
                }
                break;

            default:
                break;
        }
        
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int rawX = (int) ev.getRawX();
                // Previous minus current, so a finger moving 10 px right gives -10. That scrolls
                // the content 10 px right (scrollX more negative).
                int xOffset = lastX - rawX;
                lastX = rawX;
                
                if (rawX - downX > touchSlop && Math.abs((int) ev.getRawY() - downY) < touchSlop) {
                    swiping = true;
                }
                
                if (rawX - downX < 0 || !swiping) {
                    // cross left or horizontal scrolling is not start
                    break;
                }
                
                // Keeps scrollX at 0 or below. For example, scrollX -5 with a step of 8 becomes a
                // step of 5, which ends at 0.
                if (getScrollX() + xOffset > 0) {
                    // cross right
                    xOffset = -getScrollX();
                }

                // With a duration of 0, the next computeScroll jumps straight to the target.
                scroller.startScroll(getScrollX(), getScrollY(), xOffset, 0, 0);
                postInvalidate();
                break;
                
            case MotionEvent.ACTION_UP:
                swiping = false;
                // With a width of 1080, the content must have moved at least 540 px right.
                if (content.getScrollX() <= -screenWidth / 2) {
                    finishing = true;

                    // Example: scrollX -600 gives remaining 480. The scroll goes 479 px further to
                    // -1079 over 480 ms, so the duration in ms equals the distance in px.
                    int remaining = screenWidth + content.getScrollX();
                    scroller.startScroll(content.getScrollX(), 0, -remaining + 1, 0,
                            Math.abs(remaining));

                    postInvalidate();
                    
                    // Report the swipe back
                    StatsReporter.reportSwipeBack();
                } else {
                    xOffset = content.getScrollX();
                    // Springs back to scrollX 0, taking as many ms as pixels scrolled.
                    scroller.startScroll(content.getScrollX(), 0, -xOffset, 0, Math.abs(xOffset));
                    postInvalidate();

                    finishing = false;
                }
                break;
            default:
                break;
        }

        // Every event is consumed, so this layout keeps receiving the rest of the gesture.
        return true;
    }
    
    /**
     * Depth-first walk that appends each ViewPager found and does not look inside pagers. It runs
     * on every changed layout, appending to the same list.
     */
    private void collectViewPagers(final ViewGroup root) {
        for (int i = 0, count = root.getChildCount(); i < count; i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewPager) {
                viewPagers.add((ViewPager) child);
            } else if (child instanceof ViewGroup) {
                collectViewPagers((ViewGroup) child);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        if (changed) {
            screenWidth = getWidth();

            // Collect ViewPagers
            collectViewPagers(this);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (shadow != null && content != null) {
            // The strip runs from the shadow's width left of the content up to the content's left
            // edge, full height. The canvas is already offset by the scroll, so the strip moves
            // with the children.
            int left = content.getLeft() - shadow.getIntrinsicWidth();
            int right = left + shadow.getIntrinsicWidth();
            int top = content.getTop();
            int bottom = content.getBottom();

            shadow.setBounds(left, top, right, bottom);
            shadow.draw(canvas);
        }
    }

    /**
     * From now on a swipe past half the width slides this layout out and closes the activity that
     * holds it (the lock screen's swipe to unlock) instead of posting the back event.
     */
    public void slideOut() {
        slideOut = true;
    }

    /**
     * Closes the activity that holds this layout at once.
     */
    public void close() {
        // Does nothing when the context is not an Activity.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Applies the scroller's current position and asks for another frame while the scroll
            // runs.
            content.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();

            if (scroller.isFinished() && finishing) {
                // Scroll finished, post the event
                if (slideOut) {
                    // Returning here skips the event post, so a slide-out only closes the
                    // activity.
                    close();
                    return;
                }
                EventBusHelper.postEvent(new ErrorEvent());
            }
        }
    }
}
