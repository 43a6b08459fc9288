/*
 * Caches screen and content-view sizes in static fields and converts between dp and pixels. Screen
 * width and height come from init with an Activity's display, or lazily from the application's
 * resource metrics while they are still 0. updateContentSize reads the content view's laid-out
 * size and derives bottomInset from the cached screen height. The dp helpers use the system
 * Resources rather than the app's.
 */
package com.bribeza.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

public final class ScreenUtil {
    private static int screenWidth;
    private static int screenHeight;
    private static int contentWidth;
    private static int contentHeight;
    private static int bottomInset;

    static {
        screenWidth = 0;
        screenHeight = 0;
        contentWidth = 0;
        contentHeight = 0;
        bottomInset = 0;
    }

    public static void init(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    private static void loadDisplayMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        displayMetrics = AppContext.appContext.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    public static void updateContentSize(Context context) {
        // Gives real sizes only after layout, since getWidth and getHeight are 0 before it. The
        // context must be an Activity or the cast throws. bottomInset relies on screenHeight
        // having been set by init or getScreenHeight.
        View view = ((Activity) context).getWindow().findViewById(android.R.id.content);
        contentWidth = view.getWidth();
        contentHeight = view.getHeight();
        bottomInset = screenHeight - contentHeight;
    }

    public static int getScreenWidth() {
        if (screenWidth == 0) {
            loadDisplayMetrics();
        }
        return screenWidth;
    }

    public static int getScreenHeight() {
        if (screenHeight == 0) {
            loadDisplayMetrics();
        }
        return screenHeight;
    }

    public static int dpToPx(float f) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP. At density 2.0, 8 dp gives 16 px, and the cast
        // truncates any fraction.
        return (int) TypedValue.applyDimension(1, f, Resources.getSystem().getDisplayMetrics());
    }

    public static int getDimen(int resId) {
        return AppContext.getResources().getDimensionPixelSize(resId);
    }

    public static int getColorById(int resId) {
        return AppContext.getResources().getColor(resId);
    }

    public static float pxToDp(float f) {
        // Adds 0.5 but returns a float, so nothing is rounded: 15 px at density 2.0 gives 8.0.
        return (0.5f + (f / Resources.getSystem().getDisplayMetrics().density));
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the framework dimen by name. An identifier of 0 means none was found, and 0 is
        // returned.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

}
