package com.bribeza.framework.widget.slidinguppanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Two children: the main content, and the panel that slides up over it. Collapsed, the panel
 * shows only its top strip, as tall as the panel's android:minHeight, below the main content;
 * expanded, it covers the whole layout. A vertical drag that starts on that strip moves the panel,
 * and on release it settles at the end a fling points to, or else the nearer one.
 */
public class SlidingUpPanelLayout extends ViewGroup {
    private static final int SETTLE_DURATION = 300;

    private final List<PanelSlideListener> listeners = new ArrayList<PanelSlideListener>();
    private final int touchSlop;
    private final int minFlingVelocity;
    private PanelState state = PanelState.COLLAPSED;
    /** 0 collapsed, 1 expanded. */
    private float slideOffset;
    private ValueAnimator settleAnimator;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float dragStartOffset;
    private boolean onStrip;
    private boolean dragging;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    /**
     * Slides the panel to that end; the listeners hear each step and the arrival.
     */
    public void setPanelState(PanelState newState) {
        settleTo(newState == PanelState.EXPANDED ? 1f : 0f);
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int getPanelHeight() {
        View panel = getPanel();
        return panel == null ? 0 : ViewCompat.getMinimumHeight(panel);
    }

    /** How far the panel travels between its ends. */
    private int getSlideRange() {
        return Math.max(0, getHeight() - getPanelHeight());
    }

    private float getPanelTop() {
        return (1f - slideOffset) * getSlideRange();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int panelHeight = getPanelHeight();
        for (int i = 0; i < getChildCount(); i++) {
            int childHeight = i == 0 ? Math.max(0, height - panelHeight) : height;
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
        applyOffset();
    }

    private void applyOffset() {
        View panel = getPanel();
        if (panel != null) {
            panel.setTranslationY(getPanelTop());
        }
    }

    private void setSlideOffset(float offset) {
        slideOffset = offset;
        applyOffset();
        View panel = getPanel();
        for (PanelSlideListener listener : new ArrayList<PanelSlideListener>(listeners)) {
            listener.onPanelSlide(panel, offset);
        }
    }

    private void settleTo(final float target) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        if (slideOffset == target) {
            arrive(target);
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(slideOffset, target);
        animator.setDuration((long) (SETTLE_DURATION * Math.abs(target - slideOffset)));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSlideOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (settleAnimator == animator) {
                    settleAnimator = null;
                }
                if (!cancelled) {
                    arrive(target);
                }
            }
        });
        settleAnimator = animator;
        animator.start();
    }

    private void arrive(float target) {
        if (slideOffset != target) {
            setSlideOffset(target);
        }
        PanelState reached = target == 1f ? PanelState.EXPANDED : PanelState.COLLAPSED;
        if (reached == state) {
            return;
        }
        state = reached;
        View panel = getPanel();
        for (PanelSlideListener listener : new ArrayList<PanelSlideListener>(listeners)) {
            if (reached == PanelState.EXPANDED) {
                listener.onPanelExpanded(panel);
            } else {
                listener.onPanelCollapsed(panel);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reached when no child took the touch: a touch that starts on the strip stays here.
        boolean handled = trackDrag(ev);
        return handled || onStrip;
    }

    /**
     * Returns true while a drag of the panel is under way.
     */
    private boolean trackDrag(MotionEvent ev) {
        if (getPanel() == null) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                float top = getPanelTop();
                onStrip = settleAnimator == null && downY >= top && downY < top + getPanelHeight();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging && onStrip && Math.abs(dy) > touchSlop
                        && Math.abs(dy) > Math.abs(ev.getX() - downX)) {
                    dragging = true;
                    dragStartOffset = slideOffset;
                    downY = ev.getY();
                    dy = 0;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging && getSlideRange() > 0) {
                    float offset = dragStartOffset - dy / getSlideRange();
                    setSlideOffset(Math.max(0f, Math.min(1f, offset)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragging;
                if (wasDragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        settleTo(velocity < 0 ? 1f : 0f);
                    } else {
                        settleTo(slideOffset >= 0.5f ? 1f : 0f);
                    }
                }
                dragging = false;
                onStrip = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return wasDragging;
        }
        return dragging;
    }
}
