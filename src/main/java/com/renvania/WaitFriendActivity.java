/*
 * Runs the receiving side. onCreate turns on the hotspot with the configuration from SettingsStore
 * and starts ApWaitThread. The handler's message 1 marks the controller busy, calls sendInit and
 * shows the ready text; message 3 shows a toast and closes the screen. The controller's event 17
 * opens the records screen. onDestroy stops the thread and, unless a friend is connected, turns
 * the hotspot off and resets the controller.
 */
package com.renvania;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bribeza.music.gp.R;
import com.renvania.c.SettingsStore;
import com.renvania.control.NetworkStateListener;
import com.renvania.control.TransferController;
import com.renvania.control.WifiApAdmin;

import android.net.wifi.WifiConfiguration;

/**
 * Receive: hosts this device's hotspot and waits for a friend to join and send. Once the friend is
 * connected the records screen shows the transfer.
 */
public class WaitFriendActivity extends BaseActivity implements NetworkStateListener {
    static final String TAG = "WaitFriendActivity";
    WifiApAdmin hotspot;
    private TransferController controller;
    private ApWaitThread waitThread;
    private TextView statusView;

    /**
     * 1: the hotspot is up, so start listening; 3: it never came up.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message can still arrive after the screen has started closing. Without this check,
            // a closing screen could start listening or call finish a second time.
            if (isFinishing()) {
                return;
            }
            if (msg.what == 1) {
                controller.setStateBusy();
                controller.sendInit();
                statusView.setText(R.string.wait_friend_ready);
            } else if (msg.what == 3) {
                Toast.makeText(WaitFriendActivity.this, R.string.hotspot_failed, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(R.layout.activity_wait_friend);
        controller = TransferController.getInstance(getApplicationContext());
        controller.setNetworkStateListener(this);
        hotspot = controller.getWifiApAdmin();
        statusView = (TextView) findViewById(R.id.wait_status);
        ((TextView) findViewById(R.id.user_name)).setText(controller.getOrCreateSelfInfo().getUserName());
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // startAp goes through WifiApAdmin.setEnabled, which switches Wi-Fi off first, so any
        // Wi-Fi link this device had is dropped here.
        startAp(SettingsStore.getApConfig(this));
        waitThread = new ApWaitThread(this, (byte) 0);
        waitThread.start();
    }

    void startAp(WifiConfiguration config) {
        hotspot.setEnabled(config, true);
    }

    @Override
    public void onNetworkStateChanged(int event) {
        // Only event 17 is handled. Calling finish() after startActivity means onDestroy sees a
        // connected controller and leaves the hotspot up for the transfer.
        if (event == 17) {
            startActivity(new Intent(this, RecordsActivity.class));
            finish();
        }
    }

    /**
     * Leaving before a friend came closes the hotspot and stops listening.
     */
    @Override
    protected void onDestroy() {
        // interrupt only asks the thread to stop. A message it has already posted is dropped by
        // handler, because isFinishing() is true by then.
        waitThread.interrupt();
        controller.removeNetworkStateListener(this);
        if (!controller.isConnected()) {
            // A null config with false stops the hotspot through setWifiApEnabled or stopSoftAp.
            // Wi-Fi is not switched back on.
            hotspot.setEnabled(null, false);
            controller.reset();
        }
        super.onDestroy();
    }
}
