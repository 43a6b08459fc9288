/*
 * A blank view as tall as the status bar on API 19 and later, and 0 px tall on earlier versions,
 * with its width measured normally. The height is looked up once through ScreenUtil and cached in
 * a static field shared by every instance.
 */
package com.bribeza.framework.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.bribeza.base.util.ScreenUtil;

public class StatusBarView extends View {
    /**
     * -1 means the height has not been looked up yet. It is filled on the first measure of any
     * instance.
     */
    private static int sStatusBarHeight = -1;
    
    public StatusBarView(Context context) {
        this(context, null);
    }

    public StatusBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // statusbar height
        if (sStatusBarHeight == -1) {
            sStatusBarHeight = isKitKatOrLater() ? ScreenUtil.getStatusBarHeight(getContext()) : 0;
        }

        // Only the size in the parent's spec is replaced, and its mode is kept. If the lookup gave
        // 24 px, the spec becomes 24 px with the original mode.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(isKitKatOrLater() ? sStatusBarHeight : 0,
                MeasureSpec.getMode(heightMeasureSpec));

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 判断是否为KK或更高版本
     * @return
     */
    private static boolean isKitKatOrLater() {
        // API level 19 is KitKat.
        return Build.VERSION.SDK_INT >= 19;
    }
}
