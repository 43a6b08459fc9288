/*
 * A circular indicator for a song's download state. setState maps a percentage to an arc angle and
 * picks between a rotating spinner, an animated sweep and a fixed angle. onDraw chooses a theme
 * icon from the DownloadState, and drawProgress paints an icon into an offscreen bitmap, then
 * erases the unfinished pie slice with a CLEAR paint. Both animators feed onAnimationUpdate, which
 * stores the angle and redraws. The spinner's end or cancel posts a ShortcutEvent carrying the
 * current id.
 */
package com.bribeza.framework.widget.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.tool.theme.ThemeManager;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.music.network.event.ShortcutEvent;

import java.util.Random;

/**
 * 歌曲下载进度显示控件
 *
 */

public class DownloadProgressView extends View implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    private static final String TAG = DownloadProgressView.class.getSimpleName();
    /**
     * Set to (0, 0, w, h) in onSizeChanged; every icon and the progress bitmap are drawn into it.
     */
    private Rect bounds; // 本view的区域
    private Paint bitmapPaint;
    private Paint clearPaint;
    private RectF arcBounds;
    /**
     * Selects the icon branch in onDraw.
     */
    private DownloadState state = DownloadState.UNDOWNLOAD;

    private Canvas bufferCanvas;
    private Bitmap buffer;

    private ValueAnimator progressAnimator, spinAnimator;
    private float progressAngle;
    private int spinAngle;

    /**
     * Becomes true at the first onDraw; until then setState sets angles directly, without
     * animating.
     */
    private boolean laidOut;
    /**
     * Identifies the item shown; a different id in setState cancels running animations and stops
     * the progress from animating.
     */
    private short currentId;

    public DownloadProgressView(Context context) {
        super(context);
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        clearPaint.setColor(0x0);

        bounds = new Rect();
        bufferCanvas = new Canvas();
    }

    /**
     * p is a percentage turned into degrees as p * 360 / 100.0F, so 25 gives 90 and 33 gives
     * 118.8. reset with p 0 shows an empty arc instead of the spinner.
     */
    public final void setState(final short id, DownloadState downState, int p, boolean reset) {
        // id改变时，退出已启动的动画
        if (currentId != id) {
            if (spinAnimator != null && spinAnimator.isRunning())
                spinAnimator.cancel();
            if (progressAnimator != null && progressAnimator.isRunning())
                progressAnimator.cancel();
        }
        state = downState;
        if (laidOut) {
            if (state == DownloadState.DOWNLOADING) {
                if (p == 0 && !reset) {
                    startSpinner();
                    progressAngle = 0;
                } else if (id == currentId) {
                    animateProgress(p);
                } else {
                    progressAngle = (p * 360 / 100.0F);
                }
            } else if (state == DownloadState.PLAY) {
                // An angle of 0 here means no progress was ever shown, so the view jumps to 360,
                // which onDraw paints as the finished icon.
                if (progressAngle != 0) {
                    if (id == currentId) {
                        animateProgress(p);
                    } else {
                        progressAngle = (p * 360 / 100.0F);
                    }
                } else {
                    progressAngle = 360.0F;
                }
            } else if (state == DownloadState.PAUSE) {
                progressAngle = (p * 360 / 100.0F);

            }
        } else {
            if (state == DownloadState.DOWNLOADING && p == 0 && !reset) {
                startSpinner();
                progressAngle = 0f;
            } else {
                progressAngle = (p * 360 / 100.0F);
            }
        }


        currentId = id;
        postInvalidate();
    }


    private void startSpinner() {
        if (spinAnimator == null) {
            spinAnimator = ValueAnimator.ofInt(new int[]{0, 360});
            spinAnimator.setDuration(1500L);
            spinAnimator.setInterpolator(new LinearInterpolator());
            spinAnimator.addUpdateListener((ValueAnimator.AnimatorUpdateListener) this);
            // nextInt(3) yields 0, 1 or 2 repeats, so a spin lasts one to three 1500 ms turns
            // before onAnimationEnd fires.
            spinAnimator.setRepeatCount(new Random().nextInt(3));
            // Listeners are attached only when the animator is first created, so they are never
            // added twice.
            spinAnimator.addListener((Animator.AnimatorListener) this);
        }
        // A spinner already turning is left alone.
        if (!spinAnimator.isRunning()) {
            spinAnimator.start();
        }

    }

    private void animateProgress(int progress) {
        // Cancelling the spinner also posts a ShortcutEvent through onAnimationCancel.
        if (spinAnimator != null && spinAnimator.isRunning()) {
            spinAnimator.cancel();
        }
        float targetAngle = progress * 360 / 100.0F;
        if (progressAnimator == null) {
            // The sweep always starts from the angle shown now, so a new target continues from
            // where the last sweep was cut off.
            progressAnimator = ValueAnimator.ofFloat(progressAngle, targetAngle).setDuration(1500L);
            progressAnimator.addUpdateListener((ValueAnimator.AnimatorUpdateListener) this);
            progressAnimator.setInterpolator(new LinearInterpolator());
        } else {
            progressAnimator.cancel();
            progressAnimator.setFloatValues(new float[]{progressAngle, targetAngle});
        }
        progressAnimator.start();
    }


    /**
     * Each call fetches the drawable from the current theme and sizes it to the whole view.
     */
    private Drawable getIcon(int id) {
        com.tool.android.AppContext.checkInitialized();
        Drawable drawable = ThemeManager.getInstance().getCurrentTheme().getDrawable(id, -1, -1);
        drawable.setBounds(bounds);
        return drawable;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.right = w;
        bounds.bottom = h;
        // The clear stroke is a tenth of the width, by integer division: 48 px gives 4.
        clearPaint.setStrokeWidth(w / 10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!laidOut) {
            laidOut = true;
        }

        // 图标为主题中的drawable id
        switch (state) {
            case UNDOWNLOAD: {
                getIcon(545418505).draw(canvas);
                break;
            }
            case DOWNLOADING: {
                // The rotating icon is shown only while no progress has arrived and the spinner is
                // running; any other DOWNLOADING case draws the arc.
                if (progressAngle == 0 && spinAnimator != null && spinAnimator.isRunning()) {
                    canvas.save();
                    // Rotation is around the view's centre by the spinner's current 0–360 value.
                    canvas.rotate(spinAngle, bounds.centerX(), bounds.centerY());
                    getIcon(561841700).draw(canvas);
                    canvas.restore();
                } else {
                    getIcon(621899989).draw(canvas);
                    drawProgress(canvas);
                }
                break;
            }
            case PAUSE: {
                getIcon(730883913).draw(canvas);
                drawProgress(canvas);
                break;
            }
            case PLAY: {
                // Below a full circle the partial arc is drawn; at 360 the completed icon replaces
                // it.
                if (progressAngle < 360.0F) {
                    getIcon(621899989).draw(canvas);
                    drawProgress(canvas);
                } else {
                    getIcon(590668896).draw(canvas);
                }
                break;
            }
        }

    }

    /**
     * arcBounds and buffer are created at the first call from the bounds then current and reused
     * after that.
     */
    private void drawProgress(Canvas canvas) {
        if (arcBounds == null) {
            arcBounds = new RectF(bounds);
        }
        if (buffer == null) {
            buffer = Bitmap.createBitmap((int) arcBounds.width(), (int) arcBounds.height(),
                    Bitmap.Config.ARGB_8888);
        }
        bufferCanvas.setBitmap(buffer);
        // The bitmap is cleared each frame so earlier arcs don't show through.
        bufferCanvas.drawColor(0x0, PorterDuff.Mode.CLEAR);
        getIcon(556279254).draw(bufferCanvas);
        // The erased wedge starts at -90 (12 o'clock) plus the progress and sweeps the remainder:
        // at 90 degrees it clears 270 degrees from 3 o'clock back to 12, leaving the top-right
        // quarter of the icon.
        bufferCanvas.drawArc(arcBounds, -90.0F + progressAngle,
                (360.0F - progressAngle), true, clearPaint);
        canvas.drawBitmap(buffer, null, bounds, bitmapPaint);
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The two animators are told apart by identity, since they share this listener.
        if (animation == progressAnimator) {
            progressAngle = (float) animation.getAnimatedValue();
        } else if (animation == spinAnimator) {
            spinAngle = (int) animation.getAnimatedValue();
        }
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        if (spinAnimator != null && spinAnimator.isRunning()) {
            spinAnimator.cancel();
        }
        // The bitmap is recycled and nulled, so the next drawProgress after reattaching builds a
        // new one.
        if (buffer != null) {
            buffer.recycle();
            buffer = null;
        }

    }

    @Override
    public final void onAnimationRepeat(Animator animation) {

    }

    @Override
    public final void onAnimationStart(Animator animation) {

    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (animation == spinAnimator) {
            EventBusHelper.postEvent(new ShortcutEvent(currentId));
        }

    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        if (animation == spinAnimator) {
            EventBusHelper.postEvent(new ShortcutEvent(currentId));
        }

    }


}
