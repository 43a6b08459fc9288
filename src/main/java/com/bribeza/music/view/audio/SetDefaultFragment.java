/*
 * A settings screen offering one button that asks for the app to be made the default, plus a back
 * control in the navigation bar. Both clicks go through the same onClick and leave the screen as
 * events on the bus: BoolEvent(true) for the button, an empty ErrorEvent for back. The lifecycle
 * adds IndexEvent(1) on each resume and IndexEvent(2) on destroy.
 */
package com.bribeza.music.view.audio;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tool.theme.Theme;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.music.gp.R;
import com.bribeza.music.network.event.BoolEvent;
import com.bribeza.music.network.event.ErrorEvent;
import com.bribeza.music.network.event.IndexEvent;
import com.bribeza.music.view.NaviBarHost;
import com.bribeza.music.view.StatusBarHolder;
import com.bribeza.music.view.TabbedBaseFragment;

public final class SetDefaultFragment extends TabbedBaseFragment implements View.OnClickListener,
        StatusBarHolder, NaviBarHost {

    @Override
    public final View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                        @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means layout params from the container are not applied to
        // the root view.
        View root = inflater.inflate(R.layout.fragment_setdefault, null);
        // Listen to buttons
        View setdefaultbtn = root.findViewById(R.id.set_default_btn);
        setdefaultbtn.setOnClickListener(this);
        return root;
    }

    @Override
    public final void attachNaviBar(View view) {
        ((TextView)(view.findViewById(R.id.local_secondary_title))).setText(R.string.setting_set_default);
        // The back button shares this fragment's listener, so onClick tells it apart from the main
        // button by view id.
        view.findViewById(R.id.back_btn).setOnClickListener(this);
    }

    @Override
    public final void onThemeChanged(Theme theme) {
        // The base theme handling runs first, then the title and button colours and the button
        // background are re-read from the new theme.
        super.onThemeChanged(theme);
        ((TextView)rootView.findViewById(R.id.set_default_title)).setTextColor(theme.getColor(-1330560679));
        TextView setDefaultBtn = (TextView) rootView.findViewById(R.id.set_default_btn);
        setDefaultBtn.setTextColor(theme.getColor(691685713));
        setDefaultBtn.setBackgroundDrawable(theme.getDrawable(1264220573, -1, -1));
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.set_default_btn:
                // The stat is reported before the event is posted.
                StatsReporter.reportSettingClick("setup_def");
                EventBusHelper.postEvent(new BoolEvent(true));
                break;
            case R.id.back_btn:
                // Back carries no data; an empty ErrorEvent is how the screen reports leaving
                // without pressing the button.
                EventBusHelper.postEvent(new ErrorEvent());
                break;
            default:
                // Any other id is ignored.
                break;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Posted on every resume, so subscribers may see IndexEvent(1) several times before the
        // single IndexEvent(2) from onDestroy.
        // It goes out once the fragment manager has finished resuming: support-v4 28 refuses the
        // back-stack pop that a success starts until then.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                EventBusHelper.postEvent(new IndexEvent(1));
            }
        });
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Posted directly after super.onDestroy, not through rootView.post as in onResume.
        EventBusHelper.postEvent(new IndexEvent(2));
    }
}
