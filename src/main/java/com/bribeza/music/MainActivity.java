/*
 * Main screen activity that hands most lifecycle and navigation work to a MainController created
 * in onCreate, so every later callback relies on that controller existing. It listens for theme
 * changes only between onResume and onPause, and notifies flux listeners on destroy. Back presses
 * go first to fragments and the controller; if neither consumes one, a toast asks for a second
 * press within two seconds before default back handling runs.
 */
package com.bribeza.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.tool.android.AppContext;
import com.tool.theme.Theme;
import com.tool.theme.ThemeListener;
import com.tool.theme.ThemeManager;
import com.tool.theme.ThemeName;
import com.tool.ui.flux.DispatcherHolder;
import com.tool.ui.flux.FluxDispatcher;
import com.tool.ui.flux.FluxListener;
import com.bribeza.analytics.SessionTracker;
import com.bribeza.base.util.DefaultPlayerHelper;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.ExceptionUtils;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.ToastUtil;
import com.bribeza.music.gp.R;
import com.bribeza.music.network.event.BoolEvent;
import com.bribeza.music.network.event.CacheEvent;

import java.util.Iterator;

public class MainActivity extends FragmentActivity implements ThemeListener {
    private MainController delegate;
    /**
     * Window, in milliseconds, within which a second back press exits.
     */
    private final long backPressInterval = 2000;
    /**
     * -1 means no unanswered press is pending.
     */
    private long lastBackPressTime = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 is portrait orientation.
        setRequestedOrientation(1);
        SessionTracker.startTimer();
        SessionTracker.idleHook();
        // Controller setup must come before initMainView, which uses the controller's view holder.
        this.delegate = new MainController(this);
        this.delegate.setup();
        this.delegate.getViewHolder().initMainView();
        StatsReporter.reportFunctionForeground("create");
        SessionTracker.idleHook();
        EventBusHelper.postEvent(new CacheEvent());
    }

    public final MainController getDelegate() {
        return this.delegate;
    }

    /**
     * The empty body skips the framework's saving of view and fragment state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Intents carrying this app's own package name in that extra are ignored entirely,
        // including by super.
        if (!getPackageName().equals(intent.getStringExtra("intent_sender_package_name"))) {
            super.onNewIntent(intent);
            this.delegate.handleIntentAction(intent);
            this.delegate.handleViewIntent(intent);
        }
    }

    @Override
    protected void onStart() {
        // The controller runs before super in start and resume; in pause, it runs after the theme
        // listener is removed but before super.
        this.delegate.onStart();
        super.onStart();
    }

    @Override
    protected void onResume() {
        this.delegate.onResume();
        super.onResume();
        AppContext.checkInitialized();
        // Paired with the removal in onPause, so the listener is held only while the activity is
        // in the foreground.
        ThemeManager.getInstance().addListener(this);
    }

    @Override
    protected void onPause() {
        AppContext.checkInitialized();
        ThemeManager.getInstance().removeListener(this);
        this.delegate.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        this.delegate.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        this.delegate.onDestroy();
        FluxDispatcher dispatcher = DispatcherHolder.getDispatcher();
        dispatcher.checkInitialized();
        // Every registered flux listener gets onChanged before the activity is destroyed.
        Iterator it = dispatcher.listeners.iterator();
        while (it.hasNext()) {
            ((FluxListener) it.next()).onChanged();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The current screen gets first refusal; handleBackPress runs only when it declines.
        if (!this.delegate.getCurrentScreen().handlesBack()) {
            handleBackPress();
        }
    }

    /**
     * When getBackStackEntryCount() > 0, super handles the press. Otherwise the delegate decides. If neither
     * consumes it, the first press shows a toast and a second press within the window calls super.
     * Exceptions from super are logged, not rethrown.
     */
    public final void handleBackPress() {
        boolean consumed = false;
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            consumed = true;
            try {
                super.onBackPressed();
            } catch (Throwable exception) {
                ExceptionUtils.logException(exception);
            }
        } else {
            consumed = this.delegate.handleBack();
        }
        if (!consumed) {
            long currTime = System.currentTimeMillis();
            // A press counts as the first when none is pending, when the clock has gone backwards,
            // or when more than 2000 ms have passed. Presses at 10000 then 11500 exit, but 10000
            // then 12500 show the toast again.
            if (this.lastBackPressTime == -1 || currTime < this.lastBackPressTime || currTime - this.lastBackPressTime > this.backPressInterval) {
                ToastUtil.showToastResource(R.string.exit_notice, 0);
                this.lastBackPressTime = currTime;
                return;
            }
            try {
                super.onBackPressed();
            } catch (Throwable exception2) {
                ExceptionUtils.logException(exception2);
            }
        }
    }

    public final void popFragmentIfNeeded() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 100, a failure toast is shown if a default audio player is still set
        // afterwards; BoolEvent(true) is posted either way.
        if (requestCode == 100) {
            if (DefaultPlayerHelper.getDefaultAudioPackage(com.bribeza.base.util.AppContext.context) != null) {
                ToastUtil.showToastResource(R.string.setting_clear_default_content_fail, 1);
            }
            EventBusHelper.postEvent(new BoolEvent(true));
        }
    }

    @Override
    public final void onThemeChanged(Theme theme) {
        // The status bar view is shown only for the white theme; INVISIBLE keeps its space in the
        // layout.
        if (theme.getName().equals(ThemeName.white.toString())) {
            findViewById(R.id.main_statusbar).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.main_statusbar).setVisibility(View.INVISIBLE);
        }
    }
}
