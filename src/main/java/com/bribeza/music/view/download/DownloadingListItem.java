/*
 * Renders one in-progress download row and animates its progress bar and downloaded-bytes text
 * toward each new value. initViews must run after the row's children are inflated and before bind
 * or applyTheme. bind stores the new targets, then either jumps straight to them or starts a
 * one-second tween from the values on screen. onAnimationUpdate applies that tween frame by frame.
 * Clicks on the row or on its action button post a ViewEvent with the row's task seq.
 */
package com.bribeza.music.view.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.tool.android.AppContext;
import com.tool.theme.ThemeManager;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.FileUtils;
import com.bribeza.music.network.event.ViewEvent;
import com.bribeza.music.gp.R;
import com.bribeza.remoteconfig.RemoteConfigLoader;

import java.util.Map;

public class DownloadingListItem extends LinearLayout implements View.OnClickListener, ValueAnimator.AnimatorUpdateListener {
    private static final String TAG = DownloadingListItem.class.getSimpleName();
    private TextView nameView;
    private TextView speedView;
    private TextView completedView;
    private SeekBar progressBar;
    private ImageButton actionButton;
    private String sizeText;

    private ValueAnimator animator;
    /**
     * from* hold the tween's start, shown* what is on screen, and target* the latest bound values;
     * progress values are 100 times the bound progress.
     */
    private int fromProgress;
    private int shownProgress;
    private int targetProgress;
    private long fromCompleted;
    private long shownCompleted;
    private long targetCompleted;

    private short taskSeq;
    /**
     * True when the last bind changed the task, meaning the row was reused for another download.
     */
    private boolean taskChanged;

    public DownloadingListItem(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public final void initViews() {
        setFocusable(false);
        // The row and, after bind, the action button both send clicks to onClick.
        setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.downloading_name);
        nameView.setEnabled(false);
        speedView = (TextView) findViewById(R.id.downloading_speed);
        completedView = (TextView) findViewById(R.id.downloading_completed);
        progressBar = (SeekBar) findViewById(R.id.downloading_progress);
        // Scales the maximum by 100 to match the ×100 progress values in bind, which gives the
        // tween finer steps; with a layout max of 100 the bar runs from 0 to 10000.
        progressBar.setMax(100*progressBar.getMax());
        // Swallow touches so the progress cannot be dragged by the user.
        progressBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        actionButton = (ImageButton) findViewById(R.id.downloading_btn);
    }

    public final void bind(Map<String, Object> data) {
        // Values need these types: a short seq, long completed bytes, int progress and an int
        // drawable resource for the button. Other boxed types make these casts throw.
        short newTaskSeq = (short) data.get("downloading_task_seq");
        taskChanged = taskSeq != newTaskSeq;
        taskSeq = newTaskSeq;
        nameView.setText((String) data.get("downloading_name"));
        speedView.setText((String) data.get("downloading_speed"));
        targetCompleted = (long) data.get("downloading_completed");
        sizeText = (String) data.get("downloading_size");
        targetProgress = 100*(int) data.get("downloading_progress");
        actionButton.setImageResource((int) data.get("downloading_btn"));
        actionButton.setOnClickListener(this);

        // The next tween starts from the shown values, whether or not the last one has finished;
        // a running one is ended.
        fromProgress = shownProgress;
        fromCompleted = shownCompleted;
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        // Jumps with no tween when the row shows a new task or the bytes did not advance, so a row
        // never animates backwards or across tasks. A first bind with seq 0 counts as the same
        // task, because taskSeq starts at 0.
        if (taskChanged || shownCompleted >= targetCompleted) {
            fromProgress = targetProgress;
            fromCompleted = targetCompleted;
            shownProgress = targetProgress;
            shownCompleted = targetCompleted;
            progressBar.setProgress(shownProgress);
            completedView.setText(FileUtils.formatFileSize(shownCompleted) + " / " + sizeText);
        } else {
            // One animator is created lazily and reused; start() replays it from fraction 0.
            if (animator == null) {
                animator = ValueAnimator.ofFloat(0.f, 1.f);
                animator.setDuration(1000L);
                animator.addUpdateListener(this);
            }
            animator.start();
        }
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float progress = animation.getAnimatedFraction();
        // Linear blend from start to target. Example: progress from 2000 to 6000 at fraction 0.5
        // gives 4000, and bytes from 1,000,000 to 3,000,000 give 2,000,000.
        shownProgress = (int) (fromProgress + progress*(targetProgress-fromProgress));
        shownCompleted = (long) (fromCompleted + progress*(targetCompleted-fromCompleted));
        progressBar.setProgress(shownProgress);
        completedView.setText(FileUtils.formatFileSize(shownCompleted) + " / " + sizeText);
    }

    public final short getTaskSeq() {
        return taskSeq;
    }

    @Override
    public void onClick(View v) {
        // Posts ViewEvent(0) with the seq and the clicked view (row or action button), unless the
        // RemoteConfigLoader check returns true.
        if (!RemoteConfigLoader.isGoogleHomeUrl()) {
            EventBusHelper.postEvent(new ViewEvent(0, taskSeq, v));
        }
    }

    public final void applyTheme(ListItemTheme theme) {
        nameView.setTextColor(theme.normalColor);
        speedView.setTextColor(theme.highlightColor);
        completedView.setTextColor(theme.highlightColor);
        AppContext.checkInitialized();
        // The progress drawable comes from the current theme, not from the theme argument.
        progressBar.setProgressDrawable(ThemeManager.getInstance().getCurrentTheme().getDrawable(1142234850, -1, -1));
    }
}
