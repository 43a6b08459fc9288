/*
 * A ViewPager whose paging can be switched off at runtime. While the lock is set, it neither
 * intercepts nor handles touches.
 */
package com.bribeza.framework.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SimpleViewPager extends ViewPager {
    /**
     * 禁止滑动标识
     */
    private boolean swipeLocked = false;

    /**
     * 构造函数
     *
     * @param context
     */
    public SimpleViewPager(Context context) {
        super(context);
    }

    /**
     * 构造函数
     *
     * @param context
     * @param attrs
     */
    public SimpleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置是否禁止滚动
     *
     * @param isLocked
     */
    public final void setSwipeLocked(boolean isLocked) {
        this.swipeLocked = isLocked;
    }
    
    @Override  
    public boolean onTouchEvent(MotionEvent event) {  
        // Returning false here means a drag does not turn the page while the view is locked.
        if (swipeLocked) {
            // 禁止滚动
            return false;
        }
        
        return super.onTouchEvent(event);  
    }  
    
    @Override  
    public boolean onInterceptTouchEvent(MotionEvent event) {  
        // With no interception, children still receive every touch while the pager is locked, so
        // they keep their own click and scroll handling.
        if (swipeLocked) {
            // 禁止滚动
            return false;  
        }
        
        return super.onInterceptTouchEvent(event);  
    }  
}
