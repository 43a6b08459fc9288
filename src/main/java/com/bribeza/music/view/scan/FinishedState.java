/*
 * Shows the outcome of a finished scan and handles the last button press. onEnter turns the action
 * button into a transparent finish button, writes the scan result with the song count highlighted
 * and a result icon on its left, animates the text in and reports the count; onExit hides the text
 * again. A click (what 3) is queued back to this same handler as what 2, which posts an ErrorEvent
 * on the event bus.
 */
package com.bribeza.music.view.scan;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.tool.theme.ThemeManager;
import com.tool.theme.ThemeName;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.NamedHandler;
import com.bribeza.music.gp.R;
import com.bribeza.music.network.event.ErrorEvent;

final class FinishedState extends NamedHandler implements ScanState {

    final ScanFragment fragment;

    public FinishedState(ScanFragment fragment) {
        super("StateFinished");
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg != null) {
            switch (msg.what) {
                // The click is not acted on directly: it reports the stat and queues what 2 to
                // this handler, so the event post happens when that message is handled.
                case 3: { // button clicked
                    Message scanMsg = this.obtainMessage();
                    scanMsg.what = 2;
                    this.sendMessage(scanMsg);
                    StatsReporter.reportScanEvent("scan_f");
                }
                break;
                case 2: {
                    EventBusHelper.postEvent(new ErrorEvent());
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onEnter() {
        if (fragment.actionButton != null) {
            fragment.actionButton.setText(R.string.finish);
            fragment.actionButton.setBackgroundResource(R.drawable.scan_transparent_btn_selector);
        }
        // The task is set here, because setState(2) is only called from ScanningState, whose
        // onEnter created the task.
        int songCount = fragment.scanTask.getSongCount();

        String result = String.format(AppContext.getResources().getString(
                R.string.scan_result_format), songCount);
        // set drawable
        Drawable checkedDrawable = AppContext.context.getResources().getDrawable(
                R.drawable.scan_result);
        // setCompoundDrawables needs a drawable with bounds already set, so they are set to its
        // minimum size first.
        checkedDrawable.setBounds(0, 0,
                checkedDrawable.getMinimumWidth(), checkedDrawable.getMinimumHeight());
        fragment.resultText.setCompoundDrawables(checkedDrawable, null, null, null);

        Spannable span = Spannable.Factory.getInstance().newSpannable(result);
        com.tool.android.AppContext.checkInitialized();
        if(ThemeManager.getInstance().getCurrentTheme().getName().equals(ThemeName.white.toString())){
            fragment.resultText.setTextColor(0x66FFFFFF);
            // Only as many leading characters as the count has digits get the highlight: for 42
            // songs that is the first two characters.
            span.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, Integer.toString(songCount).length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else {
            span.setSpan(new ForegroundColorSpan(0xFFFF6A4D), 0, Integer.toString(songCount).length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        fragment.resultText.setText(span);
        fragment.resultText.startAnimation(AnimationUtils.loadAnimation(AppContext.context, R.anim.jump_out));
        fragment.resultText.setVisibility(View.VISIBLE);
        StatsReporter.reportScanResult(songCount);
    }

    @Override
    public final void onExit() {
        fragment.resultText.setVisibility(View.INVISIBLE);
    }
}
