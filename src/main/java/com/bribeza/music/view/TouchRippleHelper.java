/*
 * Draws a touch ripple for a host view and fires the view's click or long click as the ripple is
 * released. The host forwards its touch events to onTouchEvent and calls draw from its own
 * drawing. onTouchEvent starts tween sets whose listeners write radius and colour fields and
 * invalidate the view, which brings those values to draw. In MODE_NORMAL one circle centred in the
 * view grows; in any other mode two clipped half-circles spread left and right from the touch
 * point. A GestureDetector marks taps, and long presses if enabled, as pending, and the release
 * animation calls performPendingAction to dispatch them, through an enclosing AdapterView's item
 * listeners when there is one.
 */
package com.bribeza.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Region;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

import com.tool.ui.flux.animation.Transition;
import com.tool.ui.flux.animation.TransitionListener;
import com.tool.ui.flux.animation.TransitionSet;
import com.tool.ui.flux.animation.TweenBuilder;
import com.tool.ui.flux.animation.easing.Easing;

public class TouchRippleHelper {

    private static final String TAG = TouchRippleHelper.class.getSimpleName();
    /**
     * Any other value passed to setMode switches both onTouchEvent and draw to the two-sided
     * ripple that spreads from the touch point.
     */
    private static final int MODE_NORMAL = 1;
    /**
     * Host view: its size bounds the ripple, its parent decides how clicks are dispatched, and
     * invalidate is how each animation step reaches draw.
     */
    View view;
    /**
     * Colour that draw paints with; it is reset to defaultColor on each down, then tweened toward
     * highlightColor by the release animations.
     */
    int fillColor;
    /**
     * Radius of the centred circle in MODE_NORMAL, written by the tween listeners.
     */
    int circleRadius;
    /**
     * Distances from the touch point to the farthest corner on each side, computed on each down in
     * the two-sided mode; these are the final expansion targets.
     */
    int maxLeftRadius;
    int maxRightRadius;
    /**
     * Current radii of the left and right half-circles in the two-sided mode; both are reset to 0
     * on cancel.
     */
    int leftRadius;
    int rightRadius;
    Handler handler;
    /**
     * Tween sets still in progress. Each is cleared when it stops or is reversed, so null means
     * there is nothing left to reverse.
     */
    TransitionSet releaseAnimation;
    TransitionSet downAnimation;
    private int mode;
    /**
     * Set when the gesture detector reports a tap; consumed and cleared by performPendingAction.
     */
    private boolean pendingClick;
    /**
     * Touch-down point; in the two-sided mode it is the centre of both half-circles and the x
     * where they are split.
     */
    private float downX;
    private float downY;
    private Paint paint;
    /**
     * Half the smaller side of the view, recomputed on each MODE_NORMAL down.
     */
    private int maxRadius;
    private TransitionSet pressAnimation;
    /**
     * Ripple colour at touch-down; setRippleColor replaces it.
     */
    private int defaultColor;

    /**
     * Colour the ripple fades toward on release; the default has zero alpha, so the fill fades to
     * transparent.
     */
    int highlightColor;

    /**
     * When true, the pending action fires as the release animation starts; when false, it fires
     * only after that animation stops without being canceled.
     */
    boolean animateOnRelease;
    private boolean pressed;
    /**
     * Set true on each down and false when a release radius tween stops.
     */
    boolean animating;
    /**
     * Set from the detector's long press, which stays off until setLongPressEnabled(true);
     * consumed by performPendingAction and cleared on cancel.
     */
    boolean pendingLongClick;
    private GestureDetector gestureDetector;
    private int touchSlop;

    public TouchRippleHelper(View view) {
        this.mode = MODE_NORMAL;
        this.maxRadius = 0;
        this.circleRadius = 0;
        this.maxLeftRadius = 0;
        this.maxRightRadius = 0;
        this.leftRadius = 0;
        this.rightRadius = 0;
        this.defaultColor = 0x80c0dade;
        this.highlightColor = 0x00ffffff;
        this.handler = new Handler();
        this.animateOnRelease = true;
        this.pressed = false;
        this.animating = false;
        this.pendingLongClick = false;
        this.view = view;
        Context context = view.getContext();
        this.paint = new Paint();

        gestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {

                    // a confirmed single tap is consumed, double taps are not supported
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        super.onLongPress(e);
                        pendingLongClick = true;
                    }
                });
        gestureDetector.setIsLongpressEnabled(false);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        String message = "touch slop: " + touchSlop;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void setRippleColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public final void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public final void setLongPressEnabled(boolean longPressEnabled) {
        gestureDetector.setIsLongpressEnabled(longPressEnabled); // default value is false
    }

    /**
     * Must receive every event of the gesture from the host. It always returns true, so the host
     * keeps getting the rest of the gesture after ACTION_DOWN.
     */
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();

        // The detector sees the event before the switch, so pendingClick is already set on a tap's
        // ACTION_UP when the release animation below schedules performPendingAction. Moving out of
        // the detector's tap region produces no click.
        if (gestureDetector.onTouchEvent(event)) { // click event
            pendingClick = true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                switch (mode) {
                    case MODE_NORMAL:
                        // For example, a 300 x 100 view gives min(150, 50) = 50, so the circle
                        // stops at the shorter edge.
                        maxRadius = Math.min(view.getWidth() / 2, view.getHeight() / 2);
                        animating = true;
                        fillColor = defaultColor;
                        circleRadius = 0;
                        // The listener copies each reported value into circleRadius and
                        // invalidates only when it changed. When the set stops, downAnimation is
                        // dropped so ACTION_UP and ACTION_CANCEL do not reverse it again.
                        downAnimation = TransitionSet.of(TweenBuilder.create().
                                setTargetFluent(circleRadius).setValueFluent(maxRadius).
                                addListenerFluent(new TransitionListener() {
                                    @Override
                                    public void onTransitionPause(boolean canceled) {
                                        downAnimation = null;
                                    }

                                    @Override
                                    public void onTransitionEnd(Transition tween) {
                                        int newRadius = ((TweenBuilder) tween).getValue();
                                        if (circleRadius != newRadius) {
                                            circleRadius = newRadius;
                                            view.invalidate();
                                        }
                                    }
                                })).setStopIndexSet(3000).getParentTree();
                        break;
                    default:
                        int w = view.getWidth();
                        int h = view.getHeight();
                        // both radii reach the farther of the top and bottom edges
                        long left = (long) downX;
                        long vertical = (long) downY;
                        long right = w - left;
                        if (h - vertical > vertical) {
                            vertical = h - vertical;
                        }
                        long verticalSquared = vertical * vertical;
                        // For example, a 400 x 100 view touched at (100, 30): vertical becomes 100
                        // - 30 = 70 and right = 300, so maxLeftRadius = sqrt(100² + 70²) ≈ 122 and
                        // maxRightRadius = sqrt(70² + 300²) ≈ 308.
                        maxLeftRadius = (int) Math.sqrt(left * left + verticalSquared);
                        maxRightRadius = (int) Math.sqrt(verticalSquared + right * right);

                        animating = true;
                        fillColor = defaultColor;
                        int releaseRadius;

                        // The first-stage radius is the distance to the farther of the top and
                        // bottom edges, 70 in that example.
                        if (view.getHeight() - y > y) {
                            releaseRadius = (int) (view.getHeight() - y);
                        } else {
                            releaseRadius = (int) y;
                        }
                        // Stage one grows leftRadius and rightRadius together, so the ripple first
                        // appears as one full circle around the touch point.
                        releaseAnimation = TransitionSet.of(TweenBuilder.create().
                                setTargetFluent(0).setValueFluent(releaseRadius).setStartDelayBuilder(2).
                                addListenerFluent(new TransitionListener() {
                                    @Override
                                    public void onTransitionPause(boolean canceled) {
                                        releaseAnimation = null;
                                        if (!canceled) {
                                            // Stage two replaces stage one only when stage one
                                            // stopped uncanceled. It fades fillColor toward
                                            // highlightColor and spreads each half toward its own
                                            // farthest-corner radius, starting from the values the
                                            // fields hold at that moment.
                                            releaseAnimation = TransitionSet.of(
                                                    TweenBuilder.createWithDefaults().
                                                            setTargetFluent(fillColor).setValueFluent(highlightColor).
                                                            addListenerFluent(new TransitionListener() {

                                                                @Override
                                                                public void onTransitionEnd(Transition transition) {
                                                                    int newColor = ((TweenBuilder) transition).getValue();
                                                                    if (fillColor != newColor) {
                                                                        fillColor = newColor;
                                                                        view.invalidate();
                                                                    }
                                                                }
                                                            }).
                                                            setRepeatCountBuilder(150 * 2),
                                                    TweenBuilder.create().
                                                            setTargetFluent(leftRadius).setValueFluent(maxLeftRadius).
                                                            addListenerFluent(new TransitionListener() {
                                                                @Override
                                                                public void onTransitionPause(boolean canceled) {
                                                                    releaseAnimation = null;
                                                                }

                                                                @Override
                                                                public void onTransitionEnd(Transition tween) {
                                                                    int newRadius = ((TweenBuilder) tween).getValue();
                                                                    if (leftRadius != newRadius) {
                                                                        leftRadius = newRadius;
                                                                        view.invalidate();
                                                                    }
                                                                }
                                                            }),
                                                    TweenBuilder.create().
                                                            setTargetFluent(rightRadius).setValueFluent(maxRightRadius).
                                                            addListenerFluent(new TransitionListener() {
                                                                @Override
                                                                public void onTransitionEnd(Transition tween) {
                                                                    int newRadius = ((TweenBuilder) tween).getValue();
                                                                    if (rightRadius != newRadius) {
                                                                        rightRadius = newRadius;
                                                                        view.invalidate();
                                                                    }
                                                                }
                                                            })
                                            ).setStopIndexSet(3000).getParentTree();
                                        }
                                    }

                                    @Override
                                    public void onTransitionEnd(Transition tween) {
                                        int newRadius = ((TweenBuilder) tween).getValue();
                                        if (leftRadius != newRadius) {
                                            leftRadius = newRadius;
                                            rightRadius = newRadius;
                                            view.invalidate();
                                        }
                                    }
                                })).setStopIndexSet(500).getParentTree();
                        break;
                }
                break;
            // Cancel reverses whatever sets are still held, zeroes both half radii and forgets any
            // pending long click.
            case MotionEvent.ACTION_CANCEL:
                if (downAnimation != null) {
                    downAnimation.reverseSet();
                    downAnimation = null;
                }
                if (pressAnimation != null) {
                    pressAnimation.reverseSet();
                    pressAnimation = null;
                } else if (releaseAnimation != null) {
                    releaseAnimation.reverseSet();
                    releaseAnimation = null;
                }
                leftRadius = 0;
                rightRadius = 0;
                pendingLongClick = false;
                view.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                switch (mode) {
                    case MODE_NORMAL:
                        // The growth set is reversed and dropped before the release set starts
                        // from the current circleRadius.
                        if (downAnimation != null) {
                            downAnimation.reverseSet();
                            downAnimation = null;
                        }
                        // The release set fades fillColor toward highlightColor and grows
                        // circleRadius toward maxRadius; only the radius tween's listeners trigger
                        // the pending action.
                        TransitionSet.of(
                                TweenBuilder.createWithDefaults().
                                        setTargetFluent(fillColor).setValueFluent(highlightColor).
                                        addListenerFluent(new TransitionListener() {

                                            @Override
                                            public void onTransitionEnd(Transition transition) {
                                                int newColor = ((TweenBuilder) transition).getValue();
                                                if (fillColor != newColor) {
                                                    fillColor = newColor;
                                                    view.invalidate();
                                                }
                                            }
                                        }).
                                        setRepeatCountBuilder(30 * 2),
                                TweenBuilder.create().
                                        setTargetFluent(circleRadius).
                                        setValueFluent(maxRadius).
                                        setInterpolatorFluent(Easing.getDefault()).
                                        addListenerFluent(new TransitionListener() {

                                            @Override
                                            public void onTransitionStart(Transition tween) {
                                                super.onTransitionStart(tween);
                                                // With animateOnRelease set, the action is posted to
                                                // the handler, so it runs after this callback
                                                // returns, as the release animation begins.
                                                if (animateOnRelease) {
                                                    if (!pressed) {
                                                        if (animateOnRelease) {
                                                            handler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    performPendingAction();
                                                                }
                                                            });
                                                        } else {
                                                            performPendingAction();
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onTransitionEnd(Transition tween) {
                                                int newRadius = ((TweenBuilder) tween).getValue();
                                                if (circleRadius != newRadius) {
                                                    circleRadius = newRadius;
                                                    view.invalidate();
                                                }
                                            }

                                            @Override
                                            public void onTransitionPause(boolean canceled) {
                                                // With animateOnRelease off, the action runs here
                                                // once the release tween stops, unless it was
                                                // canceled.
                                                animating = false;
                                                if (!animateOnRelease) {

                                                    if (!canceled) {
                                                        if (animateOnRelease) {
                                                            handler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    performPendingAction();
                                                                }
                                                            });
                                                        } else {
                                                            performPendingAction();
                                                        }
                                                    }

                                                }
                                            }
                                        })
                        ).setStopIndexSet(200).getParentTree();
                        break;
                    default:
                        // The two-sided release reverses whichever set is still held, then
                        // animateRadiiBack spreads both halves to their farthest corners while the
                        // colour fades.
                        if (pressAnimation != null) {
                            pressAnimation.reverseSet();
                            pressAnimation = null;
                            animateRadiiBack();
                        } else if (releaseAnimation != null) {
                            releaseAnimation.reverseSet();
                            releaseAnimation = null;
                            animateRadiiBack();
                        }
                        break;

                }
                break;
        }

        return true;
    }

    /**
     * Fades fillColor toward highlightColor and tweens leftRadius and rightRadius toward
     * maxLeftRadius and maxRightRadius. Only the left-radius tween triggers the pending action,
     * following the same start-or-stop rule as the MODE_NORMAL release.
     */
    private void animateRadiiBack() {
        TransitionSet.of(
                TweenBuilder.createWithDefaults().
                        setTargetFluent(fillColor).setValueFluent(highlightColor).
                        addListenerFluent(new TransitionListener() {

                            @Override
                            public void onTransitionEnd(Transition transition) {
                                int newColor = ((TweenBuilder) transition).getValue();
                                if (fillColor != newColor) {
                                    fillColor = newColor;
                                    view.invalidate();
                                }
                            }
                        }).
                        setRepeatCountBuilder(20 * 2),
                TweenBuilder.create().
                        setTargetFluent(leftRadius).setValueFluent(maxLeftRadius).
                        setInterpolatorFluent(Easing.getDefault()).
                        addListenerFluent(new TransitionListener() {
                            @Override
                            public void onTransitionStart(Transition tween) {
                                super.onTransitionStart(tween);
                                if (animateOnRelease) {
                                    if (!pressed) {
                                        if (animateOnRelease) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    performPendingAction();
                                                }
                                            });
                                        } else {
                                            performPendingAction();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onTransitionEnd(Transition tween) {
                                int newRadius = ((TweenBuilder) tween).getValue();
                                if (leftRadius != newRadius) {
                                    leftRadius = newRadius;
                                    view.invalidate();
                                }
                            }

                            @Override
                            public void onTransitionPause(boolean canceled) {
                                animating = false;
                                if (!animateOnRelease) {

                                    if (!canceled) {
                                        if (animateOnRelease) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    performPendingAction();
                                                }
                                            });
                                        } else {
                                            performPendingAction();
                                        }
                                    }

                                }
                            }
                        }),
                TweenBuilder.create().
                        setTargetFluent(rightRadius).setValueFluent(maxRightRadius).
                        setInterpolatorFluent(Easing.getDefault()).
                        addListenerFluent(new TransitionListener() {
                            @Override
                            public void onTransitionEnd(Transition tween) {
                                int newRadius = ((TweenBuilder) tween).getValue();
                                if (rightRadius != newRadius) {
                                    rightRadius = newRadius;
                                    view.invalidate();
                                }
                            }
                        })
        ).setStopIndexSet(75 * 2).getParentTree();
    }

    public final void draw(Canvas canvas) {
        // All drawing happens inside this one saved state, which the final restore pops.
        canvas.save(Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        paint.setAntiAlias(true);
        paint.setColor(fillColor);
        switch (mode) {
            case MODE_NORMAL:
                // Integer division places the centre, so a 301-pixel-wide view puts it at x = 150.
                canvas.drawCircle(view.getWidth() / 2, view.getHeight() / 2, circleRadius, paint);
                break;
            default:
                canvas.save();
                // Each half saves and restores its own clip, so the left clip does not cut the
                // right half. Each is a circle about the touch point with its own radius, so the
                // two halves can spread to different distances.
                canvas.clipRect(0, 0, downX, view.getHeight(), Region.Op.INTERSECT);
                canvas.drawCircle(downX, downY, leftRadius, paint);
                canvas.restore();

                canvas.save();
                canvas.clipRect(downX, 0, view.getWidth(), view.getHeight(), Region.Op.INTERSECT);
                canvas.drawCircle(downX, downY, rightRadius, paint);
                canvas.restore();
                break;
        }
        canvas.restore();
    }

    /**
     * The click runs before the long click. Each flag is cleared after its action, so a second
     * call for the same gesture does nothing more.
     */
    final void performPendingAction() {
        if (pendingClick) {
            performItemAction(false);
            pendingClick = false;
        }
        if (pendingLongClick) {
            performItemAction(true);
            pendingLongClick = false;
        }

    }

    /**
     * Inside an AdapterView, the host is treated as an item: its position and id are looked up and
     * passed to the adapter view's item click or long-click listener, if one is set. Otherwise the
     * view's own performClick or performLongClick runs.
     */
    private void performItemAction(Boolean longAction) {
        if (view.getParent() instanceof AdapterView<?>) {
            AdapterView adapterView = ((AdapterView<?>) view.getParent());
            int position = adapterView.getPositionForView(view);
            long id = adapterView.getItemIdAtPosition(position);
            if (longAction) {
                if (adapterView.getOnItemLongClickListener() != null) {
                    adapterView.getOnItemLongClickListener()
                            .onItemLongClick(adapterView, view, position, id);
                }
            } else {
                String message = "performItem  click: " + longAction;
                if (adapterView.getOnItemClickListener() != null) {
                    adapterView.getOnItemClickListener()
                            .onItemClick(adapterView, view, position, id);
                }
            }

        } else {
            if (longAction) {
                view.performLongClick();
            } else {
                String message = "performClick: " + longAction;
                view.performClick();
            }
        }
    }

    /**
     * Takes effect for release animations started after this call.
     */
    public final void setAnimateOnRelease(boolean animateOnRelease) {
        this.animateOnRelease = animateOnRelease;
    }
}
