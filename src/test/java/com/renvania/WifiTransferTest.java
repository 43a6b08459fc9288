/*
 * Runs two ServiceFileTransfer peers in one Robolectric process and drives them through the real
 * screens (home, file picker, friend search, friend wait, records) and the shared
 * TransferController singleton. setUp resets the statics that a new process would not have,
 * registers TransferProvider so the records table is reachable, and binds both services to one
 * free port before they are created. Each test then calls controller methods or clicks views, and
 * pumpUntil advances the main looper and delivers every started service intent to the host or
 * guest service until a condition holds. The records table, the controller singleton and
 * SettingsStore's statics are shared by the screens, the services and the assertions.
 */
package com.renvania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bribeza.music.gp.R;
import com.renvania.c.SettingsStore;
import com.renvania.c.StorageUtils;
import com.renvania.control.TransferController;
import com.renvania.file.FilePickActivity;
import com.renvania.provider.RecordItem;
import com.renvania.provider.RecordsContract;
import com.renvania.provider.ShareItem;
import com.renvania.provider.TransferProvider;
import com.renvania.service.ServiceFileTransfer;
import com.renvania.swipelistview.SwipeListView;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Wi-Fi transfer between two peers, each a ServiceFileTransfer of its own, over real sockets
 * on loopback: the Wi-Fi gateway that the joining peer connects to is set to 127.0.0.1. The hotspot
 * is ShadowWifiHotspot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowWifiHotspot.class)
public class WifiTransferTest {
    private Application app;
    private WifiManager wifi;
    /**
     * The host and guest services come from the same class; they differ only in the intents that
     * pumpUntil hands them.
     */
    private ServiceController<ServiceFileTransfer> host;
    private ServiceController<ServiceFileTransfer> guest;
    /**
     * Raised before each startCommand, so every delivered command gets a new, increasing start id
     * across both services.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The statics outlive the previous test, so they are cleared before anything reads them;
        // otherwise getInstance would return a controller bound to an earlier test's application.
        freshProcess();
        // Without this registration, queries on RecordsContract.CONTENT_URI would not reach
        // TransferProvider, and received(), the cursor checks and the records screen all read
        // through it.
        Robolectric.setupContentProvider(TransferProvider.class, TransferProvider.AUTHORITY);
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // A free port, so that runs on one machine at the same time keep apart.
        try (ServerSocket free = new ServerSocket(0)) {
            // The probe socket is closed at the end of this block, before either service is
            // created, so the port is free again by the time the services are built.
            ReflectionHelpers.setStaticField(ServiceFileTransfer.class, "port", free.getLocalPort());
        }
        // Both services are only created here; commands reach them solely through pumpUntil.
        host = Robolectric.buildService(ServiceFileTransfer.class).create();
        guest = Robolectric.buildService(ServiceFileTransfer.class).create();
    }

    @After
    public void tearDown() {
        host.destroy();
        guest.destroy();
    }

    /** 127.0.0.1 as Android's DhcpInfo holds it (first byte lowest). */
    private static DhcpInfo loopback() {
        DhcpInfo dhcp = new DhcpInfo();
        // Read from the lowest byte: 0x7f is 127, then 0x00, 0x00 and 0x01, which gives 127.0.0.1.
        dhcp.gateway = 0x0100007f;
        return dhcp;
    }

    /** What a new process would start from. */
    private static void freshProcess() {
        // With the singleton cleared, the next getInstance builds a new controller.
        ReflectionHelpers.setStaticField(TransferController.class, "instance", null);
        // Clearing the cached prefs makes SettingsStore read the stored settings again;
        // renamedUserIsKeptAcrossRestarts uses this to show that the name survives.
        ReflectionHelpers.setStaticField(SettingsStore.class, "prefs", null);
    }

    /** This device joins the host's link on loopback, as a friend does. */
    private TransferController connectToHost() throws Exception {
        TransferController controller = TransferController.getInstance(app);
        // The gateway must be loopback before the calls below, because the joining side connects
        // to the gateway address.
        shadowOf(wifi).setDhcpInfo(loopback());
        // One controller plays both peers. sendInit is the hosting step, as in
        // friendReceivesPickedFileAndRecordsShowIt, and setStateReady then sendSelfInfo make the
        // joining step; their service intents only run inside pumpUntil.
        controller.sendInit();
        controller.setStateReady();
        controller.sendSelfInfo();
        pumpUntil(controller::isConnected);
        return controller;
    }

    /**
     * Runs the main looper (and its frames) and hands each started service intent to its peer, as
     * the two devices' systems would: command 0 (wait for a friend) to the host, the rest to the guest.
     */
    private void pumpUntil(Callable<Boolean> done) throws Exception {
        // The deadline is wall-clock time. Each round sleeps at least 20 ms, so there are at most
        // about 750 rounds before the timeout.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Advances the paused looper's clock by 20 ms, running tasks posted for now and
            // delayed ones that fall due within that window.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent intent;
            // Each call removes the intent it returns, so every started service is delivered once
            // and the inner loop ends when the queue is empty. The command extra picks the target:
            // command 0 goes to host, and every other value, including a missing extra (-1), goes
            // to guest.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                (intent.getIntExtra("command", -1) == 0 ? host : guest).withIntent(intent).startCommand(0, ++startId);
            }
            // Checked after delivery, so a condition that a just-delivered command satisfies ends
            // the wait in the same round.
            if (done.call()) {
                return;
            }
            // The real sleep gives the services' socket threads time to run between looper rounds.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The records list's row for the record of this role (0 sent, 1 received), or null. */
    private View row(SwipeListView list, int role) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((RecordItem) adapter.getItem(i)).role == role) {
                // A new row view is built from the adapter on each call, so its text matches the
                // item now held rather than a recycled view. The first item with that role wins.
                return adapter.getView(i, null, list);
            }
        }
        return null;
    }

    /** The state that the row of this role shows. */
    private String shown(SwipeListView list, int role) {
        View row = row(list, role);
        // Returns an empty string while the row is missing, so pumpUntil comparisons keep waiting
        // instead of failing.
        return row == null ? "" : ((TextView) row.findViewById(R.id.record_status)).getText().toString();
    }

    private int received(int status) {
        // Counts only received records (role 1) with the given status; the cursor is closed before
        // the count is returned.
        Cursor cursor = app.getContentResolver().query(RecordsContract.CONTENT_URI, null, "role = 1 AND status = ?",
                new String[]{String.valueOf(status)}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** Share home, then Send: the file picker it starts. */
    private static FilePickActivity openPicker() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.send).performClick();
        // The picker is built from the exact intent that home's Send click started.
        return Robolectric.buildActivity(FilePickActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private RecordsActivity openRecords(Intent intent) throws Exception {
        final RecordsActivity records = Robolectric.buildActivity(RecordsActivity.class, intent).setup().get();
        // Waits until the loading image is gone, which is the point where the records screen has
        // loaded its list.
        pumpUntil(() -> records.findViewById(R.id.image_loading).getVisibility() == View.GONE);
        return records;
    }

    @Test
    public void friendReceivesPickedFileAndRecordsShowIt() throws Exception {
        // 300 * 1024 = 307200 bytes. The fixed seed 7 makes the content the same on every run, and
        // the last assertion compares it byte for byte.
        byte[] bytes = new byte[300 * 1024];
        new Random(7).nextBytes(bytes);
        File song = new File(StorageUtils.getStorageRoot(), "song.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(bytes);
        }
        // The receiving device hosts and waits.
        TransferController controller = TransferController.getInstance(app);
        controller.sendInit();
        // The sending device: share home, send, pick the song on the files page, send.
        final FilePickActivity pick = openPicker();
        final ListView files = (ListView) pick.findViewById(R.id.file_list);
        // The picker fills its list asynchronously, so rows are awaited before they are searched.
        pumpUntil(() -> files.getChildCount() > 0);
        int row = 0;
        // If no row is named song.mp3, getChildAt runs past the last child and returns null, and
        // the test fails with a NullPointerException.
        while (!"song.mp3".equals(((TextView) files.getChildAt(row).findViewById(R.id.file_name)).getText()
                .toString())) {
            row++;
        }
        files.performItemClick(files.getChildAt(row), row, row);
        pick.findViewById(R.id.send).performClick();
        ActivityController<SearchFriendActivity> search = Robolectric.buildActivity(SearchFriendActivity.class,
                shadowOf(pick).getNextStartedActivity()).setup();
        // The SSID takes the same "renvania_<name>_<id>" form that renamedUserIsKeptAcrossRestarts
        // checks for the hotspot, so the name part, "Ann", is what the label must show.
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("renvania_Ann_k3x9", "02:00:00:00:00:01", "[ESS]", -40, 2437)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Runs the scan broadcast's receiver, which places the found peer in an avatar slot.
        shadowOf(Looper.getMainLooper()).idle();
        View friend = null;
        // With one scan result, the loop keeps the last visible avatar, which is expected to be
        // that peer's.
        for (View avatar : search.get().avatars) {
            if (avatar.getVisibility() == View.VISIBLE) {
                friend = avatar;
            }
        }
        // peerMap maps the avatar view to its WifiPeer, and the peer's slot indexes the matching
        // name label.
        TextView name = search.get().nameLabels[((WifiPeer) search.get().peerMap.get(friend)).slot];
        assertEquals("Ann", name.getText().toString());
        friend.performClick();
        // Wi-Fi joined Ann's hotspot; its DHCP names the host (the shadow's own gateway is not loopback).
        assertEquals("renvania_Ann_k3x9", wifi.getConnectionInfo().getSSID().replace("\"", ""));
        shadowOf(wifi).setDhcpInfo(loopback());
        // A CONNECTED Wi-Fi state broadcast, sent only after the loopback DHCP is set, so the join
        // reads the right gateway.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED)));
        pumpUntil(controller::isConnected);

        // The records screen opens once connected. A fast link: the file is through before the screen
        // has loaded, and its reports wait on the main looper (loads run in step with it).
        Intent next = shadowOf(search.get()).getNextStartedActivity();
        assertEquals(RecordsActivity.class.getName(), next.getComponent().getClassName());
        File got = new File(StorageUtils.getStorageRoot() + "renvania", "song.mp3");
        // Polls for up to 1000 × 10 ms = 10 s until the received file reaches 307200 bytes. If it
        // never does, the byte comparison at the end fails.
        for (int i = 0; got.length() < bytes.length && i < 1000; i++) {
            Thread.sleep(10);
        }
        // Set before the records screen is built, so its first load already runs inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        final SwipeListView list = (SwipeListView) openRecords(next).findViewById(R.id.record_list);
        search.destroy();
        final String done = app.getString(R.string.record_done);
        // One controller plays both peers, so the single records list holds both the sent row
        // (role 0) and the received row (role 1).
        pumpUntil(() -> done.equals(shown(list, 0)) && done.equals(shown(list, 1)));
        assertEquals("song.mp3", ((TextView) row(list, 1).findViewById(R.id.record_title)).getText().toString());
        assertArrayEquals(bytes, Files.readAllBytes(got.toPath()));
    }

    @Test
    public void receiverWaitsOnItsHotspotUntilAFriendJoins() throws Exception {
        final TransferController controller = TransferController.getInstance(app);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Receive starts WaitFriendActivity; its intent is taken from home.
        home.findViewById(R.id.receive).performClick();
        ActivityController<WaitFriendActivity> wait = Robolectric.buildActivity(WaitFriendActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        // ApWaitThread sees the hotspot on, under this device's name.
        pumpUntil(() -> controller.getTransferState() == 1);
        // The hotspot's SSID must be the one SettingsStore derives from the device's name and id.
        assertEquals(SettingsStore.getApConfig(app).SSID, wifi.getWifiApConfiguration().SSID);
        assertEquals(app.getString(R.string.wait_friend_ready),
                ((TextView) wait.get().findViewById(R.id.wait_status)).getText().toString());

        shadowOf(wifi).setDhcpInfo(loopback());
        // Stands in for a friend joining: the same controller sends its own info to its host over
        // loopback.
        controller.sendSelfInfo();
        // The wait screen finishes itself once connected; the next assertions check that it opened
        // the records screen.
        pumpUntil(() -> wait.get().isFinishing());
        assertTrue(controller.isConnected());
        assertEquals(RecordsActivity.class.getName(),
                shadowOf(wait.get()).getNextStartedActivity().getComponent().getClassName());
        wait.destroy();
    }

    @Test
    public void friendLeavingEndsTheLinkAndLaterFilesFail() throws Exception {
        final TransferController controller = connectToHost();

        // Destroying the host service drops the link; the controller must then report state -1 and
        // show the disconnect toast.
        host.destroy();
        pumpUntil(() -> !controller.isConnected());
        assertEquals(-1, controller.getTransferState());
        assertEquals(app.getString(R.string.connect_disconnect), ShadowToast.getTextOfLatestToast());

        File photo = new File(app.getFilesDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The order is items, then records, then send, as in
        // transferCancelledFromItsRowLeavesCancelledRecords; the 3-byte photo is sent on a link
        // that is already gone.
        controller.setPendingItems(Collections.singletonList(new ShareItem(photo.getPath(), 1, "photo.jpg")));
        controller.insertPendingRecords();
        controller.sendPendingFiles();
        pumpUntil(() -> {
            // Passes only when exactly one sent record (role 0) has status 13.
            Cursor cursor = app.getContentResolver().query(RecordsContract.CONTENT_URI, null,
                    "role = 0 AND status = 13", null, null);
            int count = cursor.getCount();
            cursor.close();
            return count == 1;
        });
    }

    @Test
    public void transferCancelledFromItsRowLeavesCancelledRecords() throws Exception {
        final TransferController controller = connectToHost();
        // A slow link: the file's first bytes wait until its row has been cancelled.
        final CountDownLatch link = new CountDownLatch(1);
        // Any thread that posts to this handler blocks inside it until the latch opens or 15 s
        // pass; the message is not queued. The call returns true once released and false on a
        // timeout or an interrupt.
        ServiceFileTransfer.registry.handlers.add(new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                try {
                    return link.await(15, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return false;
                }
            }
        });
        File photo = new File(app.getFilesDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        controller.setPendingItems(Collections.singletonList(new ShareItem(photo.getPath(), 1, "photo.jpg")));
        controller.insertPendingRecords();
        controller.sendPendingFiles();
        final SwipeListView list = (SwipeListView) openRecords(new Intent(app, RecordsActivity.class))
                .findViewById(R.id.record_list);
        // The cancel is clicked only once the sent row shows its moving state, so it hits a
        // transfer in progress.
        pumpUntil(() -> app.getString(R.string.record_moving).equals(shown(list, 0)));
        row(list, 0).findViewById(R.id.record_cancel).performClick();
        // One round delivers the cancel's service intent before the link is released; releasing
        // first would let the held transfer go on.
        pumpUntil(() -> true); // hands the cancel to the sending side's service
        link.countDown();
        final String cancelled = app.getString(R.string.record_cancelled);
        // Both the sending and the receiving row must end cancelled, and then exactly one received
        // record has status 14.
        pumpUntil(() -> cancelled.equals(shown(list, 0)) && cancelled.equals(shown(list, 1)));
        assertEquals(1, received(14));
    }

    @Test
    public void recordDeletedFromListIsGone() throws Exception {
        for (String name : new String[]{"old.mp3", "new.mp3"}) {
            ContentValues values = new ContentValues();
            values.put("data", "/sdcard/renvania/" + name);
            values.put("display_name", name);
            values.put("role", 1);
            values.put("status", 12);
            values.put("size", 10);
            values.put("type", 2);
            values.put("target", "k3x9");
            // The distinct time stamps, 1000 and 2000, fix the order: the list shows the newer
            // record, new.mp3, first.
            values.put("time_stamp", name.equals("old.mp3") ? 1000L : 2000L);
            app.getContentResolver().insert(RecordsContract.CONTENT_URI, values);
        }
        RecordsActivity records = openRecords(new Intent(app, RecordsActivity.class));
        SwipeListView list = (SwipeListView) records.findViewById(R.id.record_list);
        ListAdapter adapter = list.getAdapter();
        assertEquals("new.mp3", ((RecordItem) adapter.getItem(0)).displayName);
        View row = adapter.getView(0, null, list);
        // The row is clicked before its delete button, as a user would open it.
        list.performItemClick(row, 0, 0);
        row.findViewById(R.id.record_delete).performClick();

        // The row must leave both the adapter and the provider, leaving only old.mp3 in each.
        assertEquals(1, adapter.getCount());
        assertEquals("old.mp3", ((RecordItem) adapter.getItem(0)).displayName);
        Cursor cursor = app.getContentResolver().query(RecordsContract.CONTENT_URI, null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("old.mp3", cursor.getString(cursor.getColumnIndex("display_name")));
        cursor.close();
    }

    @Test
    public void renamedUserIsKeptAcrossRestarts() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        String deviceId = SettingsStore.getDeviceId(app);
        // The device id exists before the rename; it is compared after the restart to show that
        // renaming keeps it.
        assertFalse(deviceId.isEmpty());
        home.findViewById(R.id.user_name).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.user_name_edit)).setText(" Ann ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog's button posted before the statics are cleared.
        shadowOf(Looper.getMainLooper()).idle();

        // Restarts without the cached singleton and prefs, so the name must come back from stored
        // settings.
        freshProcess();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Ann", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
        assertEquals("Ann", TransferController.getInstance(app).getOrCreateSelfInfo().getUserName());
        assertEquals(deviceId, SettingsStore.getDeviceId(app));
        // The hotspot name is derived as "renvania_" + user name + "_" + device id, so it follows
        // the rename.
        assertEquals("renvania_Ann_" + deviceId, SettingsStore.getApConfig(app).SSID);
    }

    /** A file of 2 GiB or more lists on the picker's files page, its size shown in GB. */
    @Test
    public void filesPageListsAFileOfThreeGigabytesWithItsSize() throws Exception {
        try (RandomAccessFile big = new RandomAccessFile(new File(StorageUtils.getStorageRoot(), "backup.zip"), "rw")) {
            // 3L << 30 = 3,221,225,472 bytes. The long literal matters: the int 3 << 30 overflows
            // to -1,073,741,824.
            big.setLength(3L << 30);
        }
        FilePickActivity pick = openPicker();
        pick.findViewById(R.id.tab_files).performClick();
        final ListView files = (ListView) pick.findViewById(R.id.file_list);
        pumpUntil(() -> files.getChildCount() > 0);
        // The test expects the listing to put backup.zip in the last row.
        View row = files.getChildAt(files.getChildCount() - 1);
        assertEquals("backup.zip", ((TextView) row.findViewById(R.id.file_name)).getText().toString());
        // 3,221,225,472 / 2^30 = 3.0, so the expected text implies GB is taken as 2^30 bytes;
        // dividing by 1000^3 would give 3.2.
        assertEquals("3.0 GB", ((TextView) row.findViewById(R.id.file_size)).getText().toString());
    }

    /** A friend shown in the slot that a leaving friend has just freed stays shown after its fade-out. */
    @Test
    public void friendInTheSlotOfOneWhoLeftStaysShownAfterTheFadeOut() throws Exception {
        // Robolectric empties the main looper between tests while NineOldAndroids keeps its running
        // animations in statics: one an earlier test left would hold the fade-outs below.
        ValueAnimator.clearAllAnimations();
        Files.write(new File(StorageUtils.getStorageRoot(), "song.mp3").toPath(), new byte[]{1, 2, 3});
        FilePickActivity pick = openPicker();
        final ListView files = (ListView) pick.findViewById(R.id.file_list);
        pumpUntil(() -> files.getChildCount() > 0);
        // The song is expected in the last row of the files page.
        int song = files.getChildCount() - 1;
        files.performItemClick(files.getChildAt(song), song, song);
        pick.findViewById(R.id.send).performClick();
        ActivityController<SearchFriendActivity> screen = Robolectric.buildActivity(SearchFriendActivity.class,
                shadowOf(pick).getNextStartedActivity()).setup();
        SearchFriendActivity search = screen.get();
        // Six friends fill the six slots, one more each scan. Then Ann leaves as Bob comes, and the
        // scan after Ann's 1 s fade-out finds the same.
        List<ScanResult> scan = new ArrayList<>();
        // Each SSID and BSSID takes the list size before the add, so the six friends get k0 to k5
        // and addresses ending 0 to 5.
        for (String name : new String[]{"Ann", "Cy", "Di", "Ed", "Flo", "Gus"}) {
            scan.add(ShadowScanResult.newInstance("renvania_" + name + "_k" + scan.size(),
                    "02:00:00:00:00:0" + scan.size(), "[ESS]", -40, 2437));
        }
        for (int i = 0; i < 8; i++) {
            // In round 6 the first entry is replaced by a new peer with k6 and address 06, so one
            // friend leaves while another arrives in the same scan.
            if (i == 6) {
                scan.set(0, ShadowScanResult.newInstance("renvania_Bob_k6", "02:00:00:00:00:06", "[ESS]", -40, 2437));
            }
            shadowOf(wifi).setScanResults(scan);
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            // Only round 6 advances 1100 ms, past the 1 s fade-out; the other rounds idle 0 ms and
            // run only tasks already due. Round 7 repeats the same scan after the fade.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 6 ? 1100 : 0));
        }
        int bob = 0;
        // If no label shows "Bob", the index runs past the array and the test fails with an
        // ArrayIndexOutOfBoundsException.
        while (!"Bob".equals(search.nameLabels[bob].getText().toString())) {
            bob++;
        }
        assertEquals(View.VISIBLE, search.avatars[bob].getVisibility());
        assertEquals(View.VISIBLE, search.nameLabels[bob].getVisibility());
        // Its timer would go on posting scans and dot fades into later tests.
        screen.destroy();
    }
}
