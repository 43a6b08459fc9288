/*
 * The share home. onCreate wires the name, back, send, receive and records views, and prepares one
 * scale animation per button and one fade per label. Until the entrance has started, each resume
 * schedules MessageTimerTask 300 ms later. The handler reacts to 0x101 by setting state.ready and
 * posting staggered AnimationRunnables, so the entrance plays once. onDestroy cancels the timer
 * and any queued runnables, and a real finish also disconnects the transfer and turns the hotspot
 * off. A rename is saved to SettingsStore and the controller together.
 */
package com.renvania;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bribeza.music.gp.R;
import com.renvania.c.SettingsStore;
import com.renvania.control.TransferController;
import com.renvania.file.FilePickActivity;

import java.util.Timer;

/**
 * The share home: who this device is to friends (tap the name to change it), send, receive and
 * the records. Opened with extra "type" 17 after a search found nobody.
 */
public class MainActivity extends BaseActivity {
    /**
     * Index i of these four arrays belongs together; onCreate builds views and animations in
     * matching order.
     */
    View[] primaryViews;
    Animation[] primaryAnimations;
    View[] secondaryViews;
    Animation[] secondaryAnimations;
    /**
     * Shared by the handler and each AnimationRunnable; ready marks that the entrance has started,
     * and index counts the runnables posted.
     */
    private final ActivityState state = new ActivityState(this);
    /**
     * A new timer is made on each resume until the entrance starts; onDestroy cancels the last
     * one.
     */
    private Timer timer;
    private TextView nameView;
    private TextView totalView;
    private TransferController controller;

    /**
     * 0x101 plays the buttons' entrance once.
     */
    final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Other messages, and any 0x101 after the first, are dropped, so the entrance never
            // replays.
            if (msg.what != 0x101 || state.ready) {
                return;
            }
            // Set before posting, so a second 0x101 that arrives meanwhile returns early.
            state.ready = true;
            for (int i = 0; i < primaryViews.length; i++) {
                post(0, i);
            }
            for (int i = 0; i < secondaryViews.length; i++) {
                post(1, i);
            }
        }

        private void post(int mode, int index) {
            AnimationRunnable runnable = new AnimationRunnable();
            runnable.activity = MainActivity.this;
            runnable.mode = mode;
            runnable.index = index;
            state.index++;
            // The button and label of the same index start together, and each next pair waits 150
            // ms more: index 0 at 0 ms, index 1 at 150 ms.
            postDelayed(runnable, 150L * index);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(R.layout.activity_share);
        // Takes the shared transfer controller with the application context.
        controller = TransferController.getInstance(getApplicationContext());

        nameView = (TextView) findViewById(R.id.user_name);
        nameView.setText(controller.getOrCreateSelfInfo().getUserName());
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRenameDialog();
            }
        });
        totalView = (TextView) findViewById(R.id.total_transmission);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        View send = findViewById(R.id.send);
        View receive = findViewById(R.id.receive);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, FilePickActivity.class));
            }
        });
        receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, WaitFriendActivity.class));
            }
        });
        findViewById(R.id.records).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, RecordsActivity.class));
            }
        });

        primaryViews = new View[]{send, receive};
        secondaryViews = new View[]{findViewById(R.id.send_label), findViewById(R.id.receive_label)};
        // secondaryAnimations is filled inside the loop over primaryViews, so the two view arrays
        // must stay the same size.
        primaryAnimations = new Animation[primaryViews.length];
        secondaryAnimations = new Animation[secondaryViews.length];
        for (int i = 0; i < primaryViews.length; i++) {
            // Each button scales from 60% to full size around its centre over 300 ms, while its
            // label fades in from transparent over the same time.
            primaryAnimations[i] = new ScaleAnimation(0.6f, 1f, 0.6f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            primaryAnimations[i].setDuration(300L);
            secondaryAnimations[i] = new AlphaAnimation(0f, 1f);
            secondaryAnimations[i].setDuration(300L);
        }
        // The hint runs here for the launch intent and in onNewIntent for later ones.
        showHint(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest intent.
        setIntent(intent);
        showHint(intent);
    }

    private void showHint(Intent intent) {
        if (intent.getIntExtra("type", 0) == 17) {
            Toast.makeText(this, R.string.no_friend_found, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume, so bytes sent on other screens show when the user returns;
        // formatFileSize renders the stored byte count in readable units.
        totalView.setText(getString(R.string.total_transmission, Formatter.formatFileSize(this, SettingsStore.getTotalTransmission(this))));
        // Only until the entrance has started; once state.ready is set, later resumes schedule no
        // timer.
        if (!state.ready) {
            timer = new Timer();
            timer.schedule(new MessageTimerTask(this, (byte) 0), 300L);
        }
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            // Stops a pending timer task from firing after destruction.
            timer.cancel();
        }
        // Drops queued entrance runnables so none of them touches the destroyed views.
        uiHandler.removeCallbacksAndMessages(null);
        // A recreation such as a configuration change is not finishing, so the link and hotspot
        // survive it.
        if (isFinishing()) {
            // Leaving the share home ends the link with the friend and closes this device's hotspot.
            controller.disconnect();
            controller.getWifiApAdmin().setEnabled(null, false);
        }
        super.onDestroy();
    }

    /**
     * A new name is what friends see from now on, on this device's hotspot and in their records.
     */
    private void showRenameDialog() {
        final EditText edit = new EditText(this);
        edit.setId(R.id.user_name_edit);
        edit.setSingleLine(true);
        // Starts from the current name, so a small change needs no retyping.
        edit.setText(nameView.getText());
        new AlertDialog.Builder(this)
                .setTitle(R.string.rename_user)
                .setView(edit)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = edit.getText().toString().trim();
                        // A blank or all-space entry changes nothing, though the dialog still
                        // closes.
                        if (name.length() == 0) {
                            return;
                        }
                        // The stored icon is kept; only the name changes.
                        int icon = SettingsStore.getUserIcon(MainActivity.this);
                        // The name is saved, then passed to the controller, then shown, so
                        // storage, the controller and the screen agree.
                        SettingsStore.saveUser(MainActivity.this, name, icon);
                        controller.updateSelfInfo(name, icon);
                        nameView.setText(name);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
