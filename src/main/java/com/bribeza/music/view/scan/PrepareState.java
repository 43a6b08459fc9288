/*
 * Idle state shown before a scan and after a canceled one. onEnter sets up a start button, red or
 * transparent under the white theme, and hides the progress bar and result text. A click (what 3)
 * reports the start and queues what 0 to itself; handling 0 switches the fragment to the scanning
 * state, which creates and runs a new ScanTask.
 */
package com.bribeza.music.view.scan;

import android.os.Message;
import android.view.View;

import com.tool.theme.ThemeManager;
import com.tool.theme.ThemeName;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.NamedHandler;
import com.bribeza.music.gp.R;

final class PrepareState extends NamedHandler implements ScanState {

    final ScanFragment fragment;

    public PrepareState(ScanFragment fragment) {
        super("StatePrepare");
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg != null) {
            switch (msg.what) {
                case 3: // button clicked
                    Message scanMsg = this.obtainMessage();
                    scanMsg.what = 0;
                    this.sendMessage(scanMsg);
                    StatsReporter.reportScanEvent("scan_start");
                    break;
                case 0:
                    // just start, check
                    if (fragment.scanTask == null
                            || fragment.scanTask.finished) {
                        // Runs only when no task exists or the last one set finished; an
                        // unfinished task leaves the state unchanged, so no second scan starts
                        // over it.
                        fragment.setState(1);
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
            fragment.actionButton.setText(R.string.start_scan);
            fragment.actionButton.setBackgroundResource(R.drawable.scan_red_btn_selector);
            com.tool.android.AppContext.checkInitialized();
            if(ThemeManager.getInstance().getCurrentTheme().getName().equals(ThemeName.white.toString())){
                // The white theme overrides the red selector set just above.
                fragment.actionButton.setBackgroundResource(R.drawable.scan_transparent_btn_selector);
            }
        }
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.GONE);
        }
        if (fragment.resultText != null) {
            fragment.resultText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onExit() {

    }
}
