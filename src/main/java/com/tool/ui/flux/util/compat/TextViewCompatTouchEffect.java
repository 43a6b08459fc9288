/*
 * Paints a press effect behind the inherited text and drives it from touch events.
 * handleTouchEvent records the press point, works out target sizes for the current effectMode and
 * builds TransitionSet animations. Their listeners copy each tween value into the radius and color
 * fields and call invalidate, and onDraw paints those fields before super.onDraw draws the text.
 * In modes 2 to 4 one circle grows from the view's middle. Otherwise two halves, split at the
 * press column, grow together and then each to its own corner. On release the fill fades toward
 * restColor, and an UP inside the view runs performClick, either at once or when the fade-back's
 * left radius tween pauses.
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

public class TextViewCompatTouchEffect extends TextViewCompat {

	public TextViewCompatTouchEffect(Context context,AttributeSet attrs) {
	    super(context,attrs);
	    // The effect is painted in onDraw, so the flag that would let the framework skip onDraw
	    // for this view is cleared.
	    setWillNotDraw(false);
	}
	public TextViewCompatTouchEffect(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		setWillNotDraw(false);
	}
	/**
	 * Current fill of the effect: set to pressedColor on each press and tweened toward restColor
	 * by the fade animations.
	 */
	int color;
	/**
	 * Press position in view coordinates. In touch-point mode it is the center of both circles,
	 * and downX is also the line between the two clipped halves.
	 */
	private float downX;
	private float downY;
	/**
	 * Position of the latest event, recorded for every action.
	 */
	private float lastX;
	private float lastY;
	private TransitionSet pendingAnimator;
	/**
	 * Holds whichever touch-point expansion phase is running and is cleared when that phase
	 * pauses. A non-null value at release is what starts animateBack and postpones the click.
	 */
	TransitionSet expandAnimator;
	private TransitionSet restoreAnimator;
	/**
	 * Growth set for the center modes. It is cleared by its own pause callback or by the release
	 * handler after reversing it.
	 */
	TransitionSet centerExpandAnimator;
	private TransitionSet centerRestoreAnimator;
	/**
	 * Set only by an UP inside the view while the touch-point expansion is still running. The left
	 * radius tween in animateBack performs the click when it pauses, then clears this flag.
	 */
	boolean clickPending;
	// 2, 3 and 4 draw a circle from the view's center; any other mode spreads from the touch point
	private int effectMode=1;
	/**
	 * ARGB colors: pressedColor fills the effect at each press, and restColor is the value every
	 * fade tween ends on.
	 */
	private int pressedColor=0xffc0dade;
	int restColor=0xffffffff;
	/**
	 * Center modes: radius is the drawn size, and targetRadius is the size it grows to.
	 */
	private int targetRadius=0;
	int radius=0;
	/**
	 * Touch-point mode: each half has its own current and target radius, and the target is the
	 * distance from the press to the farther corner on that side.
	 */
	int leftTargetRadius=0;
	int rightTargetRadius=0;
	int leftRadius=0;
	int rightRadius=0;
	private Paint paint=new Paint();
	@Override
	protected void onDraw(Canvas canvas){
	    // The outer save and restore enclose all clipping below, so super.onDraw at the end draws
	    // the text unclipped and on top of the effect.
	    canvas.save();
	    paint.setAntiAlias(true);
	    paint.setColor(color);
	    switch(effectMode){
	    case 2:
	    case 3:
	    case 4:
	        // Integer halves of the size, so a 101-pixel-wide view centers the circle at x = 50.
	        canvas.drawCircle(getWidth()/2,getHeight()/2,radius,paint);
	        break;
	    default:
	        // Each clip is undone by restore before the next one: the left circle shows only left of
	        // downX and the right circle only right of it, so the two halves can grow to different
	        // radii.
	        canvas.save();
	        canvas.clipRect(0,0,downX,getHeight());
	        canvas.drawCircle(downX,downY,leftRadius,paint);
	        canvas.restore();
	        canvas.save();
	        canvas.clipRect(downX,0,getWidth(),getHeight());
	        canvas.drawCircle(downX,downY,rightRadius,paint);
	        canvas.restore();
	        // Clip is limited to the view bounds before restore.
	        canvas.clipRect(0,0,getWidth(),getHeight());
	        break;
	    }
	    canvas.restore();
	    super.onDraw(canvas);
	}
	@Override
	public final boolean handleTouchEvent(final MotionEvent event){
	    // Masked action, so pointer-index bits do not stop DOWN, UP and CANCEL from matching.
	    int action=event.getActionMasked();
	    float newX=event.getX(), newY=event.getY();
	    switch(action){
        case MotionEvent.ACTION_DOWN:
            downX=newX;
            downY=newY;
            switch(effectMode){
            case 2:
            case 3:
            case 4:
                // Half sizes in whole pixels. For example, a 200 by 80 view gives 100 and 40.
                int hWidth=getWidth()/2;
                int hHeight=getHeight()/2;
                switch(effectMode){
                case 2:
                    // Mode 2 stops at the shorter half, 40 in the example, so the circle just
                    // touches the two nearer edges.
                    targetRadius=(hWidth<=hHeight?hWidth:hHeight);
                    break;
                case 4:
                    // Mode 4 grows to the longer half, 100 in the example. That is less than the
                    // half-diagonal of about 107.7, so the corners stay uncovered.
                    targetRadius=(hWidth<=hHeight?hHeight:hWidth);
                    break;
                default:
                    // Only mode 3 reaches here. Shift binds looser than minus, so the target is r2
                    // - ((r2 - r1) >> 2), a quarter of the way back toward the shorter half: 100 -
                    // (60 >> 2) = 85.
                    int r1=(hWidth>hHeight?hHeight:hWidth);
                    int r2=(hWidth<=hHeight?hHeight:hWidth);
                    targetRadius=r2-(r2-r1>>2);
                    break;
                }
                color=pressedColor;
                // radius is reset before the tween is built from it, so every press grows from 0.
                radius=0;
                centerExpandAnimator=TransitionSet.of(
                        TweenBuilder.create()
                        .setTargetFluent(radius)
                        .setValueFluent(targetRadius)
                        .addListenerFluent(new TransitionListener(){
                            // Copies the tween's current value into radius and requests a redraw
                            // only when the value changed. The other listeners below work the same
                            // way on their own fields.
                            public void onTransitionEnd(Transition transition){
                                int value=((TweenBuilder)transition).getValue();
                                if(radius!=value){
                                    radius=value;
                                    invalidate();
                                }
                            }
                            public void onTransitionPause(boolean reverse){
                                // With the reference dropped, the release handler finds nothing
                                // left to reverse.
                                centerExpandAnimator=null;
                            }
                        })
                ).setStopIndexSet(3000).getParentTree();
                break;
            default:
                hWidth=getWidth();
                hHeight=getHeight();
                // Distances from the press to the edges, truncated to whole pixels: diffX to the
                // left, diffW to the right, diffY to the top and diffH to the bottom.
                long diffX=(long)downX;
                long diffY=(long)downY;
                long diffW=hWidth-diffX;
                long diffH=hHeight-diffY;
                // diffY becomes the larger vertical distance, so each target reaches the farther
                // of the two corners on its side.
                if(diffH>diffY){
                    diffY=hHeight-diffY;
                }
                // Example: a 300 by 100 view pressed at (60, 30) gives diffX 60, diffW 240 and
                // diffY 70. The left target is (int) sqrt(3600 + 4900) = 92, and the right target
                // is sqrt(57600 + 4900) = 250.
                leftTargetRadius=(int)Math.sqrt(diffX*diffX+diffY*diffY);
                rightTargetRadius=(int)Math.sqrt(diffW*diffW+diffY*diffY);
                color=pressedColor;
                hHeight=getHeight();
                // mx is the larger vertical distance, 70 in the example, so the first phase grows
                // both halves until the circle spans the full height at the press column.
                int mx=hHeight-downY>downY?(int)(hHeight-downY):(int)downY;
                expandAnimator=TransitionSet.of(
                        TweenBuilder.create()
                        .setTargetFluent(0)
                        .setValueFluent(mx)
                        .setStartDelayBuilder(2)
                        .addListenerFluent(new TransitionListener(){
                            public void onTransitionEnd(Transition transition){
                                int value=((TweenBuilder)transition).getValue();
                                // Both halves take the same value in this phase, so they stay
                                // equal until it ends.
                                if(leftRadius!=value){
                                    leftRadius=value;
                                    rightRadius=value;
                                    invalidate();
                                }
                            }
                            public void onTransitionPause(boolean reverse){
                                expandAnimator=null;
                                // The second phase is built only when this pause reports reverse
                                // as false.
                                if(!reverse){
                                    // Second phase: the fill fades toward restColor while each
                                    // half grows from the shared radius to its own corner target,
                                    // 70 to 92 on the left and 70 to 250 on the right in the
                                    // example.
                                    expandAnimator=TransitionSet.of(
                                        TweenBuilder.createWithDefaults()
                                        .setTargetFluent(color)
                                        .setValueFluent(restColor)
                                        .addListenerFluent(new TransitionListener(){
                                            public void onTransitionEnd(Transition transition){
                                                int value=((TweenBuilder)transition).getValue();
                                                if(color!=value){
                                                    color=value;
                                                    invalidate();
                                                }
                                            }
                                        }).setRepeatCountBuilder(300),
                                
                                        TweenBuilder.create()
                                        .setTargetFluent(leftRadius)
                                        .setValueFluent(leftTargetRadius)
                                        .addListenerFluent(new TransitionListener(){
                                            public void onTransitionEnd(Transition transition){
                                                int value=((TweenBuilder)transition).getValue();
                                                if(leftRadius!=value){
                                                    leftRadius=value;
                                                    invalidate();
                                                }
                                            }
                                            public void onTransitionPause(boolean reverse){
                                                // Clearing the field here means a release after this
                                                // point counts as a finished expansion and clicks at
                                                // once.
                                                expandAnimator=null;
                                            }
                                        }),
                                
                                        TweenBuilder.create()
                                        .setTargetFluent(rightRadius)
                                        .setValueFluent(rightTargetRadius)
                                        .addListenerFluent(new TransitionListener(){
                                            public void onTransitionEnd(Transition transition){
                                                int value=((TweenBuilder)transition).getValue();
                                                if(rightRadius!=value){
                                                    rightRadius=value;
                                                    invalidate();
                                                }
                                            }
                                        })
                                    ).setStopIndexSet(3000).getParentTree();
                                }
                            }
                        })
					).setStopIndexSet(500).getParentTree();
                break;
            }
            lastX = newX;
            lastY = newY;
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        	// Only UP may click. CANCEL just starts the release animation.
        	boolean performing=(action==MotionEvent.ACTION_UP);
            switch(effectMode){
            case 2:
            case 3:
            case 4:
                // A growth still running is reversed and dropped before the release set is built.
                if(centerExpandAnimator!=null){
                    centerExpandAnimator.reverseSet();
                    centerExpandAnimator=null;
                }
                // Release for the center modes: the fill fades toward restColor while radius
                // continues from its current value to targetRadius with the default easing.
                centerRestoreAnimator=TransitionSet.of(
                        TweenBuilder.createWithDefaults()
                        .setTargetFluent(color)
                        .setValueFluent(restColor)
                        .addListenerFluent(new TransitionListener(){
                            public void onTransitionEnd(Transition transition){
                                int value=((TweenBuilder)transition).getValue();
                                if(color!=value){
                                    color=value;
                                    invalidate();
                                }
                            }
                        }).setRepeatCountBuilder(80),
                        TweenBuilder.create()
                        .setTargetFluent(radius)
                        .setValueFluent(targetRadius)
                        .setInterpolatorFluent(Easing.getDefault())
                        .addListenerFluent(new TransitionListener(){
                            public void onTransitionEnd(Transition transition){
                                int value=((TweenBuilder)transition).getValue();
                                if(radius!=value){
                                    radius=value;
                                    invalidate();
                                }
                            }
                            public void onTransitionPause(boolean reverse){
                                if(clickPending){
                                    performClick();
                                    clickPending=false;
                                }
                            }
                        })
                ).setStopIndexSet(250).getParentTree();
                clickPending=false;
                // An UP inside the view clicks at once in these modes. The bounds are half-open,
                // so x equal to getWidth() counts as outside.
                if(performing&&newX>=0&&newX<getWidth()&&newY>=0&&newY<getHeight()){
                    performClick();
                }
                break;
            default:
                // good records whether an expansion was still running at release. Only then is the
                // fade-back started and the click postponed.
                boolean good=false;
                if(pendingAnimator!=null){
                    pendingAnimator.reverseSet();
                    pendingAnimator=null;
                    good=true;
                    animateBack();
                }else if(expandAnimator!=null){
                    expandAnimator.reverseSet();
                    expandAnimator=null;
                    good=true;
                    animateBack();
                }
                // For an UP inside the view, the click waits for animateBack's left tween to pause
                // if the expansion was still running. Otherwise it fires right away.
                clickPending=false;
                if(performing&&newX>=0&&newX<getWidth()&&newY>=0&&newY<getHeight()){
                    if(good){
                        clickPending=true;
                    }else{
                        performClick();
                    }
                }
                break;
            }
            lastX=newX;
            lastY=newY;
            return true;
	    }
	    // Every other action, moves included, only records the last position and returns true, as
	    // DOWN, UP and CANCEL do.
	    lastX=newX;
	    lastY=newY;
	    return true;
	}
	/**
	 * Fade-back after an early release: the fill tweens toward restColor while both halves
	 * continue from their current radii to their corner targets with the default easing, so the
	 * effect still reaches every corner as it fades. The left tween's pause delivers any postponed
	 * click.
	 */
	private void animateBack(){
        restoreAnimator=TransitionSet.of(
                TweenBuilder.createWithDefaults()
                .setTargetFluent(color)
                .setValueFluent(restColor)
                .addListenerFluent(new TransitionListener(){
                    public void onTransitionEnd(Transition transition){
                        int value=((TweenBuilder)transition).getValue();
                        if(color!=value){
                            color=value;
                            invalidate();
                        }
                    }
                }).setRepeatCountBuilder(80),
                TweenBuilder.create()
                .setTargetFluent(leftRadius)
                .setValueFluent(leftTargetRadius)
                .setInterpolatorFluent(Easing.getDefault())
                .addListenerFluent(new TransitionListener(){
                    public void onTransitionEnd(Transition transition){
                        int value=((TweenBuilder)transition).getValue();
                        if(leftRadius!=value){
                            leftRadius=value;
                            invalidate();
                        }
                    }
                    public void onTransitionPause(boolean reverse){
                        if(clickPending){
                            performClick();
                            clickPending=false;
                        }
                    }
                }),
                TweenBuilder.create()
                .setTargetFluent(rightRadius)
                .setValueFluent(rightTargetRadius)
                .setInterpolatorFluent(Easing.getDefault())
                .addListenerFluent(new TransitionListener(){
                    public void onTransitionEnd(Transition transition){
                        int value=((TweenBuilder)transition).getValue();
                        if(rightRadius!=value){
                            rightRadius=value;
                            invalidate();
                        }
                    }
                })
            ).setStopIndexSet(250).getParentTree();
	}
}
