/*
 * Makes an activity's status bar see-through so that content can draw beneath it, choosing by API
 * level between the translucent-status window flag and a transparent status bar color.
 */
package com.bribeza.base.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class StatusBarHelper {
    private StatusBarHelper(){

    }

    private static StatusBarHelper instance;

    public static synchronized StatusBarHelper getInstance() {

        if (instance == null) {
            instance = new StatusBarHelper();
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setTranslucentStatusBar(Activity activity) {
        // Below API 19 nothing changes. From API 21 the layout flags let content extend under the
        // status bar and its color is set to 0, which is fully transparent, while API 19 and 20
        // use FLAG_TRANSLUCENT_STATUS instead. Changes to winParams take effect only once
        // setAttributes writes them back.
        boolean translucentStatusBarAvaliable = Build.VERSION.SDK_INT >= 19;
        if (translucentStatusBarAvaliable) {
            Window win = activity.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            if (Build.VERSION.SDK_INT >= 21) {
                win.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                winParams.flags |= 0x80000000;
                win.setStatusBarColor(0);
            } else {
                winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
            win.setAttributes(winParams);
        }

    }
}
