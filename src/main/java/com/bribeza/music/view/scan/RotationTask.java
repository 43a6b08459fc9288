/*
 * Timer task that moves the ScanningView animation one tick: it turns the overlay 5 degrees, fades
 * the note by 10 alpha between 0 and 250, and picks a new note position whenever alpha is back at
 * 0.
 */
package com.bribeza.music.view.scan;

import java.util.TimerTask;

public final class RotationTask extends TimerTask {

    final ScanningView view;

    boolean rising = true;

    public RotationTask(ScanningView view) {
        super();
        this.view = view;
    }

    @Override
    public final void run() {
        // 旋转图
        view.rotation = (view.rotation + 5) % 360;
        if (view.noteAlpha == 0) {
            view.pickNotePosition();
        }
        if (rising) {
            view.noteAlpha += 10;
        } else {
            view.noteAlpha -= 10;
        }
        if (view.noteAlpha >= 250 || view.noteAlpha <= 0) {
            rising = !rising;
        }

        view.postInvalidate();
    }
}
