/*
 * A LinearLayout that watches each gesture in raw screen coordinates and, once the finger strays
 * more than 5 px on either axis from where it went down, sends its children a single CANCEL
 * instead of that MOVE. ACTION_DOWN resets the moved flag, so every gesture gets its own check.
 * Events other than the first large move are dispatched normally.
 */
package com.bribeza.framework.widget.floatinglayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 移动超过5像素时向子View发送一次取消事件
 */

public class FloatingLayout extends LinearLayout {
    private int screenWidth;
    private int screenHeight;

    private int downX;
    private int downY;

    private boolean moved = false; //是否发生移动
    private Context context;

    public FloatingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Screen size in pixels, read once at construction.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        this.context = context;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean rtn = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                // Raw coordinates stay fixed on screen even if this layout itself moves during the
                // drag.
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int offsetX = Math.abs((int) ev.getRawX() - downX);
                int offsetY = Math.abs((int) ev.getRawY() - downY);
                // After the one cancel, later events pass through unchanged.
                if (moved) {
                    return super.dispatchTouchEvent(ev);
                }
                // Example: down at (100, 100), move to (104, 106) gives offsets 4 and 6, and 6 > 5
                // triggers the cancel.
                if (offsetX > 5 || offsetY > 5) {
                    moved = true;
                    // The MOVE is rewritten in place, so children receive CANCEL, and the layout
                    // reports the event handled whatever the children return.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(ev);
                    return rtn;
                }
                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }


}
