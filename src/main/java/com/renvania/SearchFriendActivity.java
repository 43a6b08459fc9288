/*
 * Drives the sender's search. A timer posts message 2 to the handler every 500 ms and runs
 * ScanTimerTask every 5 s. The scan receiver turns each batch of scan results into message 1, and
 * message 3 fires once after 30 s. Tapping an avatar looks up its peer in peerMap and asks
 * WifiAdmin to join that peer's hotspot; the controller's answer comes back through
 * onNetworkStateChanged. onDestroy takes down the timer, the queued messages, the receiver and the
 * listener that onCreate set up.
 */
package com.renvania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribeza.music.gp.R;
import com.renvania.c.BitmapUtils;
import com.renvania.control.NetworkStateListener;
import com.renvania.control.TransferController;
import com.renvania.control.WifiAdmin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Send: looks for friends' hotspots and shows each friend as an avatar; tapping one joins that
 * hotspot, and once connected the picked files go and the records screen shows them.
 */
public class SearchFriendActivity extends BaseActivity implements NetworkStateListener {
    /**
     * Parallel to NAME_IDS: index i pairs avatar slot i with name label i, so the two arrays must
     * keep the same length and order. There are six slots on screen.
     */
    private static final int[] AVATAR_IDS = {R.id.avatar_0, R.id.avatar_1, R.id.avatar_2, R.id.avatar_3, R.id.avatar_4, R.id.avatar_5};
    private static final int[] NAME_IDS = {R.id.name_0, R.id.name_1, R.id.name_2, R.id.name_3, R.id.name_4, R.id.name_5};

    WifiAdmin wifiHelper;
    TimerTask searchTask;
    TimerTask scanTask;
    ArrayList friendList;
    /**
     * Gets message 3 when nobody is found in time.
     */
    Handler timeoutHandler;
    /**
     * Keyed by the avatar view itself, so a click can find its peer. A tapped avatar with no
     * entry, or whose peer has slot -1, is ignored.
     */
    final HashMap peerMap = new HashMap();
    /**
     * Sized from the id arrays; the views themselves are looked up in onCreate.
     */
    ImageView[] avatars = new ImageView[AVATAR_IDS.length];
    TextView[] nameLabels = new TextView[NAME_IDS.length];
    View dot1;
    View dot2;
    View dot3;
    Animation fadeAnim;
    private Bitmap avatar;
    private Timer timer;
    private SearchHandler handler;
    private TransferController controller;
    private TextView statusView;

    /**
     * Hands the hotspots whose names carry "renvania" to the handler as message 1.
     */
    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList friends = new ArrayList();
            // scanner is the WifiManager, so this reads the results of the latest scan.
            for (ScanResult result : wifiHelper.scanner.getScanResults()) {
                // Matches anywhere in the name and is case-sensitive. Networks with a null SSID
                // are skipped instead of throwing.
                if (result.SSID != null && result.SSID.contains("renvania")) {
                    friends.add(result);
                }
            }
            Message message = handler.obtainMessage(1);
            Bundle data = new Bundle();
            // ArrayList is Serializable, so the whole filtered list rides in the bundle. An empty
            // list is still sent, so every finished scan produces a message 1.
            data.putSerializable("friend_list", friends);
            message.setData(data);
            handler.sendMessage(message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(1);
        setContentView(R.layout.activity_search_friend);
        controller = TransferController.getInstance(getApplicationContext());
        controller.setStateReady();
        controller.setNetworkStateListener(this);
        wifiHelper = controller.getWifiAdmin();
        // Scanning and joining both need Wi-Fi switched on.
        if (!wifiHelper.scanner.isWifiEnabled()) {
            wifiHelper.scanner.setWifiEnabled(true);
        }
        statusView = (TextView) findViewById(R.id.search_status);
        dot1 = findViewById(R.id.dot_1);
        dot2 = findViewById(R.id.dot_2);
        dot3 = findViewById(R.id.dot_3);
        fadeAnim = new AlphaAnimation(1f, 0.2f);
        fadeAnim.setDuration(400L);
        // Every slot starts hidden. Each avatar's listener reads peerMap at tap time, so giving a
        // slot to another peer needs only a new map entry.
        for (int i = 0; i < avatars.length; i++) {
            avatars[i] = (ImageView) findViewById(AVATAR_IDS[i]);
            nameLabels[i] = (TextView) findViewById(NAME_IDS[i]);
            avatars[i].setVisibility(View.GONE);
            nameLabels[i].setVisibility(View.GONE);
            avatars[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WifiPeer peer = (WifiPeer) peerMap.get(view);
                    // The status shows the friend's name while WifiManager is asked to join that
                    // peer's SSID.
                    if (peer != null && peer.slot != -1) {
                        statusView.setText(getString(R.string.connecting_friend, peer.userName));
                        wifiHelper.connect(peer.ssid);
                    }
                }
            });
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // One SearchHandler serves as both handler and timeoutHandler, so clearing handler in
        // onDestroy also drops the pending timeout.
        handler = new SearchHandler(this, this);
        timeoutHandler = handler;
        // Registered before the timer is scheduled, so a receiver is in place from the first tick
        // on.
        registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        searchTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(2);
            }
        };
        scanTask = new ScanTimerTask(this, (byte) 0);
        timer = new Timer();
        // A delay of 0 starts both tasks at once. They share the single Timer thread, so a slow
        // run of one delays the other.
        timer.schedule(searchTask, 0L, 500L);
        timer.schedule(scanTask, 0L, 5000L);
        // One-shot: after 30 s the handler gets message 3, unless onDestroy has removed it first.
        timeoutHandler.sendEmptyMessageDelayed(3, 30000L);
    }

    /**
     * Decoded and rounded only on the first call, then cached in avatar for later calls.
     */
    Bitmap defaultAvatar() {
        if (avatar == null) {
            avatar = BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar));
        }
        return avatar;
    }

    /**
     * 17: connected, so the records show the files going; 19: the link failed, so another friend
     * (or the same again) may be tapped.
     */
    @Override
    public void onNetworkStateChanged(int event) {
        // Any other event is ignored. Calling finish() after startActivity keeps this screen out
        // of the back stack, and onDestroy then sees a connected controller and keeps the
        // transfer.
        if (event == 17) {
            startActivity(new Intent(this, RecordsActivity.class));
            finish();
        } else if (event == 19) {
            // The same call onCreate makes, returning the controller to the state a fresh search
            // starts from.
            controller.setStateReady();
            statusView.setText(R.string.search_friends);
        }
    }

    /**
     * Leaving before a friend connected drops the picked files.
     */
    @Override
    protected void onDestroy() {
        // The timer stops first, so no new message 2 or scan starts. Then the queued messages,
        // including the 30-second timeout, are dropped.
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(scanReceiver);
        controller.removeNetworkStateListener(this);
        // After event 17 the controller is connected and the transfer carries on in the records
        // screen, so reset is skipped.
        if (!controller.isConnected()) {
            controller.reset();
        }
        super.onDestroy();
    }
}
