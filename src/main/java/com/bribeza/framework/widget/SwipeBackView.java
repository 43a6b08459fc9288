/*
 * A transparent layout holding one vertically centred image, kept scrolled 54 px to the left at
 * rest. The owner must feed it touches through handleTouch. A rightward drag past 16 px with small
 * vertical drift makes the scroll follow the finger, and on release a 500 ms Scroller animation,
 * advanced in computeScroll, returns it to 54.
 */
package com.bribeza.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;

import com.bribeza.music.gp.R;

public class SwipeBackView extends FrameLayout {
    private Context context;
    private float prevX, downX, downY;
    private boolean swiping = false;
    private Scroller scroller;
    private SwipeBackListener listener;

    /**
     * SwipeBackView constructor.
     * 
     * @param context
     */
    public SwipeBackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        this.context = context;

        ImageView img = new ImageView(this.context);
        img.setImageResource(R.drawable.image_swipe_back);

        LayoutParams lp = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        lp.leftMargin = 0;
        this.addView(img, lp);

        scroller = new Scroller(this.context);
        // A positive scrollX shifts the image 54 px to the left, which is the resting position
        // that release returns to.
        this.scrollTo(54, 0);
    }

    /**
     * SwipeBackView constructor.
     * 
     * @param context
     */
    public SwipeBackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private final static int SWIPE_SCROLL_LIMIT = 16;

    public final boolean handleTouch(MotionEvent ev) {
        // getX and getY are relative to the view, despite the local names.
        final float rawX = ev.getX(), rawY = ev.getY();

        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Starting prevX 5 px behind adds 5 px to the first scroll step. Down at 100 with a
            // first move to 120 scrolls 25 px.
            prevX = rawX - 5;

            downX = rawX;
            downY = rawY;
            break;

        case MotionEvent.ACTION_MOVE:

            if (rawX > downX + SWIPE_SCROLL_LIMIT && Math.abs(rawY - downY) < SWIPE_SCROLL_LIMIT) {
                swiping = true;
            }

            // Scrolling follows the finger only while scrollX is 0 or more. From 10, a 25 px step
            // reaches -15, and after that moves stop scrolling.
            if (swiping && this.getScrollX() >= 0) {
                this.scrollBy((int) (prevX - rawX), 0);
            }

            prevX = rawX;
            break;

        case MotionEvent.ACTION_UP:
            if (this.getScrollX() <= 0 && this.listener != null) {
                setVisibility(View.INVISIBLE);
                SwipeBackListener swipeBackListener = this.listener;
            }
            
            // Animates back to 54 over 500 ms whatever the position. From -15, the distance is 69.
            scroller.startScroll(getScrollX(), 0, 54 - getScrollX(), 0, 500);
            this.invalidate();
            
            swiping = false;
            break;
        }

        // Every action is reported as handled, including ones this switch ignores.
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

}
