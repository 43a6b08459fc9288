/*
 * Reacts to the image loader while a theme background downloads for one ThemeItemView, which
 * callers assign to the themeItemView field before loading starts. When loading starts it clears
 * the theme's directory and marks the view as loading; on failure it shows a toast, reports the
 * theme name and shows an error. On completion a scheduled task tints a copy of the bitmap, blurs
 * it and saves the original and the blur into the theme directory. Then, on the view's thread, it
 * refreshes the item and, if this is the theme ThemeController was waiting for, applies it a
 * second later.
 */
package com.bribeza.music.controller;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.tool.theme.Theme;
import com.bribeza.base.util.BlurUtil;
import com.bribeza.base.util.ExceptionUtils;
import com.bribeza.base.util.FileUtils;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.TaskScheduler;
import com.bribeza.base.util.ToastUtil;
import com.bribeza.music.view.theme.ThemeDownloadStep;
import com.bribeza.music.view.theme.ThemeItemView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

final class ThemeImageListener implements ImageLoadingListener {
    final ThemeController holder;
    ThemeItemView themeItemView;

    private ThemeImageListener(ThemeController themeController) {
        this.holder = themeController;
    }

    /**
     * The byte parameter is ignored; it only gives package code a non-private constructor.
     */
    ThemeImageListener(ThemeController themeController, byte b) {
        this(themeController);
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
        // Removes earlier files for this theme so old backgrounds are not mixed with the new
        // download.
        FileUtils.deleteRecursively(new File(Theme.getThemeDir(this.themeItemView.getItem().name)));
        this.themeItemView.setStep(ThemeDownloadStep.LOAD);
    }

    @Override
    public final void onLoadingFailed(String str, View view, FailReason reason) {
        ToastUtil.showToast("Download theme fail...", 1);
        StatsReporter.reportThemeName("fail", this.themeItemView.getItem().name, reason.toString());
        this.themeItemView.showError();
    }

    @Override
    public final void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public final void onLoadingComplete(String str, View view, final Bitmap bitmap) {
        // Captured now, so later changes to the controller's pending position or theme do not
        // affect this download's task.
        final String themeDir = Theme.getThemeDir(this.themeItemView.getItem().name);
        final ThemeItemView themeItemView = this.themeItemView;
        final int i = this.holder.pendingPosition;
        final String pendingTheme = this.holder.pendingTheme;
        // blur and save off the UI thread
        TaskScheduler.schedule(1, new Runnable() {
            @Override
            public final void run() {
                try {
                    themeItemView.setStep(ThemeDownloadStep.BLUR);
                    long currentTimeMillis = System.currentTimeMillis();
                    // The color is drawn on a mutable ARGB_8888 copy, so the bitmap saved as
                    // theme_bg stays unmodified.
                    Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    new Canvas(copy).drawColor(855638016);
                    new BlurUtil();
                    Bitmap blur = BlurUtil.blur(copy, 30.0f, false);
                    themeItemView.setStep(ThemeDownloadStep.SAVE);
                    // Both files go to the theme directory as JPEG at quality 80: theme_bg is the
                    // original and theme_bg_vague is the tinted blur.
                    FileUtils.saveBitmap(bitmap, themeDir + "/theme_bg", Bitmap.CompressFormat.JPEG, 80);
                    FileUtils.saveBitmap(blur, themeDir + "/theme_bg_vague", Bitmap.CompressFormat.JPEG, 80);
                    long currentTimeMillis2 = System.currentTimeMillis();
                    String tag = ThemeController.TAG;
                    themeItemView.post(new Runnable() {
                        @Override
                        public final void run() {
                            themeItemView.refresh();
                            // Compared with the pending theme captured when loading finished; any
                            // other item only refreshes.
                            if (themeItemView.getItem().name.equals(pendingTheme)) {
                                themeItemView.postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        holder.applyTheme(i, pendingTheme);
                                    }
                                }, 1000);
                            }
                        }
                    });
                    StatsReporter.reportThemeName("succ", ThemeImageListener.this.themeItemView.getItem().name, null);
                } catch (Throwable th) {
                    ExceptionUtils.logException(th);
                    Log.w(ThemeController.TAG, "bluring or saving bitmap error!", th);
                    StatsReporter.reportThemeName("fail", ThemeImageListener.this.themeItemView.getItem().name, th.getMessage());
                    themeItemView.showError();
                }
            }
        });
    }
}
