/*
 * Draws a press highlight in this layout's own onDraw and drives it from touch events. On
 * ACTION_DOWN, handleTouchEvent records the touch point and starts tweens whose listeners write
 * the radius and color fields and call invalidate, and onDraw paints from those fields. In the
 * default fill mode, two circles centered on the touch point grow outward, each clipped to its own
 * side of the touch x. The fallback mode grows one centered circle. On UP or CANCEL, a press
 * animation still held in a field is reversed, release tweens fade the color to targetColor and
 * grow the radii to their maxima, and a click inside the bounds is performed either at once or
 * from a release tween's pause callback.
 */
package com.tool.ui.flux.util.compat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tool.ui.flux.animation.Transition;
import com.tool.ui.flux.animation.TransitionListener;
import com.tool.ui.flux.animation.TransitionSet;
import com.tool.ui.flux.animation.TweenBuilder;
import com.tool.ui.flux.animation.easing.Easing;

/**
 * Hooks into FrameLayoutCompat's touch path by overriding handleTouchEvent; every drawing value
 * below is written by tween listeners and read by onDraw.
 */
public class FrameLayoutCompatTouchEffect extends FrameLayoutCompat {
    /**
     * Only MODE_FALLBACK has its own branches; every other value, MODE_FILL included, takes the
     * default clipped two-circle path in both onDraw and handleTouchEvent.
     */
    private static final int MODE_FILL = 1;
    private static final int MODE_FALLBACK = 2;
    private int mode = MODE_FILL;

    /**
     * Touch point from ACTION_DOWN: the center of both fill circles, and the x where the left and
     * right clip rectangles meet.
     */
    private float downX, downY;
    private float lastX, lastY;

    /**
     * color is set to highlightColor on each press, and the fade tweens move it toward
     * targetColor.
     */
    private int highlightColor = 0xFFC0DADE;
    int targetColor = 0xFFFFFFFF;

    private Paint paint;

    /**
     * These sets are held so that a release can reverse a press animation that is still running;
     * their pause listeners set the fields back to null, so a null field means there is nothing
     * left to reverse.
     */
    private TransitionSet fallbackAnimator;
    TransitionSet expandAnimator;
    TransitionSet circleAnimator;
    private TransitionSet fadeOutAnimator;

    private TransitionSet releaseAnimator;

    /**
     * Set on an in-bounds UP while a release set runs, and consumed by that set's pause callback,
     * which calls performClick and then clears the flag.
     */
    boolean clickPending;

    // Bumped on every press so tweens started for an earlier press stop writing values.
    private int pressGeneration;

    /**
     * maxRadius and radius are the fallback circle's final and current radius; the left and right
     * pairs hold each side's reach to its farthest corner and the radius currently drawn.
     */
    private int maxRadius = 0;
    int radius = 0;
    int leftMaxRadius = 0;
    int rightMaxRadius = 0;
    int leftRadius = 0;
    int rightRadius = 0;

    public FrameLayoutCompatTouchEffect(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        setWillNotDraw(false);
    }

    public FrameLayoutCompatTouchEffect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        setWillNotDraw(false);
    }

    /**
     * Current paint color, written by the color tween listeners and read on each onDraw.
     */
    int color;

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving the canvas keeps the clips below from affecting drawing that happens after
        // restore.
        canvas.save(Canvas.ALL_SAVE_FLAG);
        paint.setAntiAlias(true);

        paint.setColor(color);

        switch (mode) {
            case MODE_FALLBACK:
                // Integer division picks the center, e.g. a 201 by 100 view draws around (100,
                // 50).
                canvas.drawCircle(getWidth()/2, getHeight()/2, radius, paint);
                break;
            default:
                // Left and right of the touch point are clipped and drawn with their own radius;
                // each clip is undone by restore before the next one.
                canvas.save();
                // The left circle is visible only from x 0 up to the touch x, and the right one
                // only from the touch x to the width, so the two radii can grow at different rates
                // without overlapping.
                canvas.clipRect(0, 0, downX, getHeight());
                canvas.drawCircle(downX, downY, leftRadius, paint);
                canvas.restore();
                canvas.save();
                canvas.clipRect(downX, 0, getWidth(), getHeight());
                canvas.drawCircle(downX, downY, rightRadius, paint);
                canvas.restore();
                break;
        }

        canvas.restore();

    }

    /**
     * Builds a set of three tweens: color from its current value to targetColor, and leftRadius
     * and rightRadius from their current values to leftMaxRadius and rightMaxRadius. Start values
     * are read when the set is built, so it continues from wherever the reversed press animation
     * left off.
     */
    private void startReleaseAnimation() {
        // Captured so that the listeners can tell whether a newer press has started since this set
        // was built.
        final int generation = pressGeneration;
        releaseAnimator = TransitionSet.of(TweenBuilder.createWithDefaults().setTargetFluent(color).setValueFluent(targetColor).addListenerFluent(new TransitionListener() {
            @Override
            public void onTransitionEnd(Transition transition) {
                // A newer press has incremented pressGeneration, so this stale tween stops writing
                // values that the new press now owns.
                if (generation != pressGeneration) return;
                int temp = ((TweenBuilder) transition).getValue();
                if (color != temp) {
                    color = temp;
                    invalidate();
                }
            }
        }).setRepeatCountBuilder(80)
                , TweenBuilder.create().setTargetFluent(leftRadius).setValueFluent(leftMaxRadius).setInterpolatorFluent(Easing.getDefault()).addListenerFluent(new TransitionListener() {
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        if (generation != pressGeneration) return;
                        int temp = ((TweenBuilder) transition).getValue();
                        if (leftRadius != temp)
                        {
                            leftRadius = temp;
                            FrameLayoutCompatTouchEffect.this.invalidate();
                        }
                    }

                    @Override
                    public void onTransitionPause(boolean paused) {
                        // The click deferred by an in-bounds UP fires here when the left-radius
                        // tween pauses; clearing the flag keeps it to one performClick per
                        // release.
                        if (clickPending) {
                            performClick();
                            clickPending = false;
                        }
                    }
                })
                , TweenBuilder.create().setTargetFluent(rightRadius).setValueFluent(rightMaxRadius).setInterpolatorFluent(Easing.getDefault()).addListenerFluent(new TransitionListener() {
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        if (generation != pressGeneration) return;
                        int temp = ((TweenBuilder) transition).getValue();
                        if (rightRadius != temp)
                        {
                            rightRadius = temp;
                            FrameLayoutCompatTouchEffect.this.invalidate();
                        }
                    }
                })
        ).setStopIndexSet(250).getParentTree();
    }


    @Override
    public final boolean handleTouchEvent(MotionEvent event) {
        int actionMaskedEvent = event.getActionMasked();

        float x = event.getX();
        float y = event.getY();

        switch (actionMaskedEvent) {
            case MotionEvent.ACTION_DOWN:

                downX = x;
                downY = y;
                // Incremented before any new tweens start, so release listeners built for an
                // earlier press return without writing.
                pressGeneration++;
                int width = getWidth();
                int height = getHeight();
                switch (mode) {
                    case MODE_FALLBACK:
                        int r_width = width / 2;
                        int r_height = height / 2;
                        // The smaller half-dimension keeps the circle inside the view, e.g. 200 by
                        // 100 gives min(100, 50) = 50.
                        maxRadius = r_width > r_height ? r_height : r_width;

                        color = highlightColor;

                        radius = 0;
                        // Grows radius from 0 to maxRadius; the pause listener nulls
                        // circleAnimator, so an UP after the growth has stopped has nothing to
                        // reverse.
                        circleAnimator = TransitionSet.of(TweenBuilder.create().setTargetFluent(0).setValueFluent(maxRadius).addListenerFluent(new TransitionListener() {
                            @Override
                            public void onTransitionEnd(Transition transition) {
                                int temp = ((TweenBuilder) transition).getValue();
                                if (radius != temp)
                                {
                                    radius = temp;
                                    FrameLayoutCompatTouchEffect.this.invalidate();
                                }
                            }

                            @Override
                            public void onTransitionPause(boolean paused) {
                                circleAnimator = null;
                            }
                        })).setStopIndexSet(3000).getParentTree();
                        break;
                    default:
                        // Long arithmetic keeps the squared distances below from overflowing int
                        // for large views.
                        long longDownX = (long) downX;
                        long longDownY = (long) downY;
                        long longCenterX = (long) width;
                        long longCenterY = (long) height;

                        long longDX = longDownX;
                        // Vertical reach to the farther of the top and bottom edges, e.g. a touch
                        // at y 30 in a view 100 tall gives max(30, 70) = 70.
                        long longDY = longDownY > longCenterY - longDownY ? longDownY : longCenterY - longDownY;
                        // Distance to the farthest left corner; a touch at (50, 30) in a 200 by
                        // 100 view gives sqrt(50*50 + 70*70) = sqrt(7400), truncated to 86.
                        leftMaxRadius  = (int) Math.sqrt(longDX * longDX + longDY * longDY);

                        longDX = longCenterX - longDownX;
                        longDY = longDownY > longCenterY - longDownY ? longDownY : longCenterY - longDownY;
                        // Same touch on the right side: dx = 150, so sqrt(22500 + 4900) =
                        // sqrt(27400), truncated to 165.
                        rightMaxRadius  = (int) Math.sqrt(longDX * longDX + longDY * longDY);

                        color = highlightColor;

                        // The first stage grows both radii together to the farther vertical edge
                        // distance, e.g. max(100 - 30, 30) = 70 for the touch above.
                        int tempRadius = getHeight() - downY > downY ? ((int) (getHeight() - downY)) : ((int) downY);
                        expandAnimator = TransitionSet.of(TweenBuilder.create().setTargetFluent(0).setValueFluent(tempRadius).setStartDelayBuilder(2).addListenerFluent(new TransitionListener() {
                            @Override
                            public void onTransitionEnd(Transition transition) {
                                int temp = ((TweenBuilder) transition).getValue();
                                // Both sides share one radius during this stage, so only
                                // leftRadius is compared.
                                if (leftRadius != temp) {
                                    leftRadius = temp;
                                    rightRadius = temp;
                                    FrameLayoutCompatTouchEffect.this.invalidate();
                                }
                            }

                            @Override
                            public void onTransitionPause(boolean paused) {
                                // Nulled first, so an UP arriving between stages finds nothing to
                                // reverse, unless the second stage below is started and stored.
                                expandAnimator = null;
                                if (!paused) {
                                    // When the pause reports paused as false, a second stage is
                                    // chained: the color fades to targetColor while each radius
                                    // grows from its current value to its own side's maximum, e.g.
                                    // 70 to 86 on the left and 70 to 165 on the right.
                                    expandAnimator = TransitionSet.of(TweenBuilder.createWithDefaults().setTargetFluent(color).setValueFluent(targetColor).addListenerFluent(new TransitionListener() {
                                        @Override
                                        public void onTransitionEnd(Transition transition) {
                                            int temp = ((TweenBuilder) transition).getValue();
                                            if (color != temp) {
                                                color = temp;
                                                FrameLayoutCompatTouchEffect.this.invalidate();
                                            }
                                        }
                                    }).setRepeatCountBuilder(300)
                                            , TweenBuilder.create().setTargetFluent(leftRadius).setValueFluent(leftMaxRadius).addListenerFluent(new TransitionListener() {
                                                @Override
                                                public void onTransitionEnd(Transition transition) {
                                                    int temp = ((TweenBuilder) transition).getValue();
                                                    if (leftRadius != temp) {
                                                        leftRadius = temp;
                                                        FrameLayoutCompatTouchEffect.this.invalidate();
                                                    }
                                                }

                                                @Override
                                                public void onTransitionPause(boolean paused) {
                                                    // When the left-radius tween pauses, the field is
                                                    // nulled, so an UP after that moment starts no
                                                    // release set and clicks at once.
                                                    expandAnimator = null;
                                                }
                                            })
                                            , TweenBuilder.create().setTargetFluent(rightRadius).setValueFluent(rightMaxRadius).addListenerFluent(new TransitionListener() {
                                                @Override
                                                public void onTransitionEnd(Transition transition) {
                                                    int temp = ((TweenBuilder) transition).getValue();
                                                    if (rightRadius != temp) {
                                                        rightRadius = temp;
                                                        FrameLayoutCompatTouchEffect.this.invalidate();
                                                    }
                                                }
                                            })
                                    ).setStopIndexSet(3000).getParentTree();
                                }
                            }
                        })).setStopIndexSet(500).getParentTree();
                }

                lastX = x;
                lastY = y;
                return true;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // CANCEL takes the same path as UP, but the flag set here blocks the click.
                boolean cancel = actionMaskedEvent != MotionEvent.ACTION_UP;
                boolean transformed = false;

                switch (mode) {
                    case MODE_FALLBACK:
                        if (circleAnimator != null) {
                            // Reverses a growth that was still running and drops the reference so
                            // the set is never reversed twice.
                            circleAnimator.reverseSet();
                            circleAnimator = null;
                        }
                        // Captured for the same stale-press check that startReleaseAnimation uses.
                        final int generation = pressGeneration;
                        fadeOutAnimator = TransitionSet.of(TweenBuilder.createWithDefaults().setTargetFluent(color).setValueFluent(targetColor).addListenerFluent(new TransitionListener() {
                            @Override
                            public void onTransitionEnd(Transition transition) {
                                if (generation != pressGeneration) return;
                                int temp = ((TweenBuilder) transition).getValue();
                                if (color != temp) {
                                    color = temp;
                                    FrameLayoutCompatTouchEffect.this.invalidate();
                                }
                            }
                        }).setRepeatCountBuilder(80)
                        , TweenBuilder.create().setTargetFluent(radius).setValueFluent(maxRadius).setInterpolatorFluent(Easing.getDefault()).addListenerFluent(new TransitionListener() {
                            @Override
                            public void onTransitionEnd(Transition transition) {
                                if (generation != pressGeneration) return;
                                int temp = ((TweenBuilder) transition).getValue();
                                if (radius != temp) {
                                    radius = temp;
                                    FrameLayoutCompatTouchEffect.this.invalidate();
                                }
                            }

                            @Override
                            public void onTransitionPause(boolean paused) {
                                // The fallback click is deferred to this pause callback in the
                                // same way as in the fill mode.
                                if (clickPending) {
                                    performClick();
                                    clickPending = false;
                                }
                            }
                        })).setStopIndexSet(250).getParentTree();

                        clickPending = false;
                        // A click counts only for an UP that ends inside the view, with x in 0 to
                        // width - 1 and y in 0 to height - 1.
                        if (!cancel && x >= 0 && x < getWidth() && y >= 0 && y < getHeight()) {
                            clickPending = true;
                        }
                        break;
                    default:
                        // When a press set is still held, it is reversed and the release set takes
                        // over from its current values; transformed records that a release set is
                        // now running.
                        if (fallbackAnimator != null) {
                            fallbackAnimator.reverseSet();
                            fallbackAnimator = null;
                            startReleaseAnimation();
                            transformed = true;
                        } else if (expandAnimator != null) {
                            expandAnimator.reverseSet();
                            expandAnimator = null;
                            startReleaseAnimation();
                            transformed = true;
                        }

                        clickPending = false;
                        if (!cancel && x >= 0 && x < getWidth() && y >= 0 && y < getHeight()) {
                            // With a release set running, the click waits for its pause callback;
                            // otherwise no release set exists to trigger it, so performClick runs
                            // right away.
                            if (transformed) {
                                clickPending = true;
                            } else {
                                performClick();
                            }
                        }
                        break;
                }

                lastX = x;
                lastY = y;
                return true;
        }

        // MOVE and other actions only record the position and are still reported as consumed.
        lastX = x;
        lastY = y;
        return true;
    }
}
