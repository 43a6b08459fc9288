/*
 * Shows at most one toast at a time. The work is posted through TaskScheduler.execute(2, ...),
 * where any toast still held in currentToast is cancelled before the new one is created and shown.
 */
package com.bribeza.base.util;


import com.bribeza.music.popup.YoloToast;

public final class ToastUtil {
    static YoloToast currentToast = null;

    public static void showToast(final CharSequence charSequence, final int duration) {
        TaskScheduler.execute(2, new Runnable() {
            @Override
            public final void run() {
                if (ToastUtil.currentToast != null) {
                    ToastUtil.currentToast.toast.cancel();
                    ToastUtil.currentToast = null;
                }
                YoloToast toast = YoloToast.makeText(AppContext.appContext, charSequence, duration);
                // If makeText returns null, currentToast stays null after the cancel above.
                if (toast != null) {
                    toast.toast.show();
                    ToastUtil.currentToast = toast;
                }
            }
        });
    }

    /**
     * The text is resolved with the application context at once, before the toast work is handed
     * to TaskScheduler.
     */
    public static void showToastResource(int resId, int duration) {
        showToast(AppContext.appContext.getResources().getText(resId), duration);
    }
}
