/*
 * Custom view for the scan animation: a fixed background, an overlay rotated about the centre by
 * rotation degrees, and, while scanning, a music note drawn at noteX, noteY with alpha noteAlpha.
 * startRolling runs a RotationTask every 16 ms on a Timer that changes those fields and requests
 * redraws; stopRolling cancels the timer and resets them.
 */
package com.bribeza.music.view.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ui.animation.EffectAnimator;
import com.bribeza.base.util.AppContext;
import com.bribeza.music.gp.R;

import java.util.Random;
import java.util.Timer;

public class ScanningView extends View {

    private Timer timer;

    Drawable backgroundDrawable;
    Drawable moveDrawable;
    private RotationTask rotationTask;
    Drawable noteDrawable;
    int rotation = 0;
    EffectAnimator rippleAnimator;
    EffectAnimator pulseAnimator;

    int noteX = -1;
    int noteY = -1;
    /**
     * -1 means no note to draw; startRolling sets it to 0 so the first timer tick picks a
     * position.
     */
    int noteAlpha = -1;
    Random random;

    boolean scanning;

    public ScanningView(Context context) {
        super(context);
    }

    public ScanningView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    final void pickNotePosition() {
        if (random == null) {
            random = new Random();
        }
        // Keeps the note in the middle half of the view: a width of 400 gives noteX from 100 to
        // 299.
        noteX = random.nextInt(getWidth() / 2) + getWidth() / 4;
        noteY = random.nextInt(getHeight() / 2) + getHeight() / 4;
        String _debug = "noteX = " + noteX + ", noteY=" + noteY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (backgroundDrawable == null) {
            backgroundDrawable = AppContext.getResources().getDrawable(R.drawable.scanning_pic);
        }
        backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
        backgroundDrawable.draw(canvas);

        if (moveDrawable == null) {
            moveDrawable = AppContext.getResources().getDrawable(R.drawable.scanning_move_pic);
        }
        moveDrawable.setBounds(0, 0, getWidth(), getHeight());
        // The rotation is undone right after, so the note below is drawn unrotated.
        canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
        moveDrawable.draw(canvas);
        canvas.rotate(-rotation, getWidth() / 2, getHeight() / 2);

        if (scanning && noteX != -1 && noteY != -1 && noteAlpha != -1) {
            if (noteDrawable == null) {
                noteDrawable = AppContext.getResources().getDrawable(R.drawable.music_note);
            }
            noteDrawable.setAlpha(noteAlpha);
            // The note is drawn at its intrinsic size and placed by the translate that follows.
            noteDrawable.setBounds(0, 0, noteDrawable.getIntrinsicWidth(), noteDrawable.getIntrinsicHeight());
            canvas.translate(noteX, noteY);
            noteDrawable.draw(canvas);
            canvas.translate(-noteX, -noteY);
        }
    }

    public final void startRolling() {
        scanning = true;
        // A new Timer is made on each start, because a canceled Timer cannot schedule again.
        timer = new Timer();
        rotationTask = new RotationTask(this);
        noteAlpha = 0;
        timer.scheduleAtFixedRate(rotationTask, 0, 16);
    }

    public final void stopRolling() {
        // pause
        scanning = false;
        rotation = 0;
        noteAlpha = -1;
        if (rippleAnimator != null) {
            rippleAnimator.stop();
        }
        if (pulseAnimator != null) {
            pulseAnimator.stop();
        }
        if (timer != null) {
            timer.cancel();
        }
        // Redraws once the reset fields apply, showing the overlay unrotated and no note.
        postInvalidateDelayed(100);
    }

}
