/*
 * Screen that hosts the music scan, with its behaviour split into three state objects that are
 * each a message handler. The fragment owns the views and the current ScanTask, which the states
 * read and change; setState swaps states, and onClick and onDetach forward a button press (what 3)
 * and a cancel (what 1) to whichever state is current. States move from prepare to scanning, then
 * to finished, or back to prepare on cancel.
 */
package com.bribeza.music.view.scan;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tool.theme.Theme;
import com.tool.theme.ThemeName;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.framework.NamedHandler;
import com.bribeza.music.gp.R;
import com.bribeza.music.network.event.ErrorEvent;
import com.bribeza.music.view.NaviBarHost;
import com.bribeza.music.view.StatusBarHolder;
import com.bribeza.music.view.TabbedBaseFragment;

public final class ScanFragment extends TabbedBaseFragment implements View.OnClickListener,
        StatusBarHolder, NaviBarHost {

    /**
     * Each ScanState implementation here extends NamedHandler, which the casts in onClick,
     * onDetach and ScanTask depend on.
     */
    ScanState state = new PrepareState(this);

    ScanTask scanTask;
    Button actionButton;

    ScanningView scanningView;

    TextView pathText;
    TextView resultText;
    ProgressBar progressBar;
    View toolbarView;

    // 0: prepare, 1: scanning, 2: finished
    void setState(int state) {
        // The old state's onExit runs before the new one is built and entered, so its views are
        // hidden before the new state shows its own; only codes 0, 1 and 2 map to a state.
        if (this.state != null) {
            this.state.onExit();
        }
        ScanState newState = null;
        switch (state) {
            case 0:
                newState = new PrepareState(this);
                break;
            case 1:
                newState = new ScanningState(this);
                break;
            case 2:
                newState = new FinishedState(this);
                break;
        }

        this.state = newState;

        this.state.onEnter();
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.local_scan_fragment, null);
        rootView.setOnClickListener(null); // 阻止底层触摸事件
        actionButton = (Button) rootView.findViewById(R.id.btn_scan);
        actionButton.setOnClickListener(this);

        pathText = (TextView) rootView.findViewById(R.id.scanning_path_tv);
        resultText = (TextView) rootView.findViewById(R.id.scan_result_tv);
        progressBar = (ProgressBar) rootView.findViewById(R.id.scan_progressbar);
        scanningView = (ScanningView) rootView.findViewById(R.id.rolling);
        // Runs after the views are looked up, because PrepareState.onEnter sets up the button,
        // progress bar and result text.
        setState(0);
        return rootView;
    }

    @Override
    public final void attachNaviBar(View navi) {
        View backBtnView = navi.findViewById(R.id.back_btn);
        ((ImageView) backBtnView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBusHelper.postEvent(new ErrorEvent());
            }
        });
        TextView forumTitle = ((TextView) navi.findViewById(R.id.local_secondary_title));
        forumTitle.setText(R.string.menu_scan_music);
        // onThemeChanged uses this field, so the navigation bar has to be attached before a theme
        // change is delivered.
        toolbarView = navi.findViewById(R.id.toolbar);
    }

    @Override
    public final void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        toolbarView.setBackgroundColor(AppContext.context.getResources().getColor(android.R.color.transparent));
        // Only the white theme changes the status holder colour and page gradient; other themes
        // keep just the transparent toolbar.
        if(theme.getName().equals(ThemeName.white.toString())){
            rootView.findViewById(R.id.status_holder).setBackgroundColor(0xFFFF6239);
            rootView.setBackgroundResource(R.drawable.white_scan_gradient);
        }
    }

    @Override
    public final void onClick(View v) {
        if (v == actionButton) {
            NamedHandler handler = (NamedHandler) state;
            Message msg = handler.obtainMessage();
            msg.what = 3; // button clicked
            handler.sendMessage(msg);
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        if (state != null) {
            NamedHandler handler = (NamedHandler) state;
            Message msg = handler.obtainMessage();
            // Only ScanningState acts on what 1, by canceling the running task; the other states
            // ignore it.
            msg.what = 1; // cancel scan
            handler.sendMessage(msg);
        }
    }

}
