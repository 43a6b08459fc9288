/*
 * Active-scan state: on entry it shows the stop button, path, percent and progress bar, starts the
 * spinning view and launches a new ScanTask; on exit it hides them and stops the animation. It
 * receives the task's messages: what 4 updates the path, percent text and progress bar, what 5
 * returns the fragment to prepare, and what 6 moves it to finished. A click or the fragment's
 * detach leads to what 1, which cancels the task.
 */
package com.bribeza.music.view.scan;

import android.os.Message;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.tool.theme.ThemeManager;
import com.tool.theme.ThemeName;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.framework.NamedHandler;
import com.bribeza.music.gp.R;

final class ScanningState extends NamedHandler implements ScanState {

    final ScanFragment fragment;

    public ScanningState(ScanFragment fragment) {
        super("StateScanning");
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg != null) {
            switch (msg.what) {
                case 3: { // button clicked
                    Message scanMsg = this.obtainMessage();
                    // The click queues what 1 instead of canceling here, so the click and onDetach
                    // both go through the cancel in case 1.
                    scanMsg.what = 1;
                    this.sendMessage(scanMsg);
                    StatsReporter.reportScanEvent("scan_stop");
                }
                break;
                case 1: // cancel scan
                    // cancel(true) also interrupts the worker; the task then stops at its next
                    // isCancelled check and sends what 5, which is what moves the fragment out of
                    // this state.
                    if (fragment.scanTask != null && !fragment.scanTask.isCancelled()
                            && !fragment.scanTask.finished) {
                        fragment.scanTask.cancel(true);
                    }
                    break;
                case 4: // scanning info update
                    // Messages with an empty path, such as the 30 and 100 percent markers, update
                    // only the numbers.
                    if (msg.obj != null) {
                        final String path = (String) msg.obj;
                        final int percent = msg.arg1;
                        if (!StringUtils.isEmpty(path)) {
                            if (fragment.pathText != null) {
                                fragment.pathText.setText(path);
                            }
                        }
                        if (fragment.resultText != null) {
                            String percentStr = percent + "%";
                            Spannable span = android.text.Spannable.Factory.getInstance().newSpannable(percentStr);
                            com.tool.android.AppContext.checkInitialized();
                            // Unlike FinishedState, the whole percent text is coloured, and it is
                            // translucent white under the white theme.
                            if(ThemeManager.getInstance().getCurrentTheme().getName().equals(ThemeName.white.toString())){
                                span.setSpan(new ForegroundColorSpan(0x66FFFFFF),
                                        0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }else {
                                span.setSpan(new ForegroundColorSpan(0xFFFF6A4D),
                                        0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            fragment.resultText.setText(span);
                        }

                        if (fragment.progressBar != null) {
                            fragment.progressBar.setProgress(percent);
                        }
                    }
                    break;
                case 5: // scanning canceled
                    fragment.setState(0);
                    break;
                case 6: // scanning finished
                    fragment.setState(2);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onEnter() {
        if (fragment.actionButton != null) {
            fragment.actionButton.setText(R.string.stop_scan);
            fragment.actionButton.setBackgroundResource(R.drawable.scan_transparent_btn_selector);
        }
        // Removes the result icon that FinishedState may have attached to the same TextView.
        fragment.resultText.setCompoundDrawables(null, null, null, null);
        fragment.resultText.setVisibility(View.VISIBLE);
        fragment.pathText.setVisibility(View.VISIBLE);

        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.VISIBLE);
        }

        if (fragment.scanningView != null) {
            fragment.scanningView.startRolling();
        }

        // Each entry into this state starts a fresh task, which replaces the previous one in the
        // fragment.
        fragment.scanTask = new ScanTask(fragment);
        fragment.scanTask.execute();
    }

    @Override
    public final void onExit() {
        fragment.resultText.setVisibility(View.INVISIBLE);
        // The path line is set to GONE rather than INVISIBLE, so it frees its layout space outside
        // this state.
        fragment.pathText.setVisibility(View.GONE);
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.GONE);
        }

        if (fragment.scanningView != null) {
            fragment.scanningView.stopRolling();
        }
    }

}
