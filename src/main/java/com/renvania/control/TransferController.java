/*
 * Singleton that runs a file-sharing session. It sends numbered commands to the transfer service
 * as intents, and its handler receives the service's events as bundles keyed by "refresh_type".
 * Those events update the transfer records and friends tables through content providers, the
 * shared TransferProgress counters, the statistics, and the two optional listeners. A Wi-Fi
 * broadcast receiver, registered in the constructor, sends the local user info when the SSID
 * contains "renvania" and the state is 0. Callers queue items with setPendingItems and then pick a
 * state with setStateReady or setStateBusy. When the connect event arrives in state 0, the queue
 * is recorded and sent.
 */
package com.renvania.control;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.wa.base.wa.EventLogger;
import com.renvania.c.AppFlags;
import com.renvania.c.FileUtils;
import com.renvania.c.SettingsStore;
import com.renvania.c.StatsCounter;
import com.renvania.provider.FriendsContract;
import com.renvania.provider.RecordsContract;
import com.renvania.provider.ShareItem;
import com.renvania.provider.UserInfo;
import com.renvania.service.ServiceArgs;
import com.renvania.service.ServiceFileTransfer;
import com.renvania.service.ServiceListener;
import com.renvania.service.ServiceRegistry;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.music.gp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransferController {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile TransferController instance;
    private WifiAdmin wifiAdmin;
    /**
     * Application context taken in the constructor; every provider call, service intent and toast
     * goes through it.
     */
    Context appContext;

    public int getTransferState() {
        return transferState;
    }

    /**
     * 传输服务监听器，用于接收传输数据
     */
    ServiceListener serviceListener;
    /**
     * 网络状态改事件监听器，用于接收网络状态事件
     */
    NetworkStateListener networkListener;
    private boolean started;
    /**
     * Raw list holding ShareItem objects. Other code casts each element to ShareItem, so adding
     * any other type fails at send or insert time.
     */
    List pendingItems = new ArrayList();
    /**
     * 传输状态，-1 为初始状态
     */
    int transferState = -1;
    /**
     * Set true by the connect event (type 17). Set false by the disconnect event and by
     * disconnect(), which does not wait for the service to confirm.
     */
    boolean connected;
    /**
     * Filled from the peer's data in events 17 and 18. Its device name becomes the "target" column
     * of every inserted record.
     */
    UserInfo localUser = new UserInfo();
    private UserInfo selfInfo;
    private WifiApAdmin wifiApAdmin;
    /**
     * Shared with the handler. It tracks which paths are being sent or received and their byte
     * totals, and the percent getters read it.
     */
    TransferProgress progress;
    private TransferRecorder recorder;
    private boolean paused = false;
    private boolean active = true;
    /**
     * Receives the service's events. It is registered in the service registry by the constructor.
     * The int under "refresh_type" chooses the branch; unknown types fall through to the default.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {

            Bundle bundle = msg.getData();
            int type = bundle.getInt("refresh_type");

            switch (type) {
                case 16: {
                    //文件状态改变

                    final String fileName = bundle.getString("file_path");
                    final int fileSize = bundle.getInt("file_size");
                    final int fileStatus = bundle.getInt("file_state");

                    // Each update below only matches rows in the listed earlier states. A row
                    // already at 14 (cancelled) or 12 (success) is therefore not overwritten by a
                    // late event. Example: a 13 arriving after a cancel leaves the row at 14.
                    ContentValues values = new ContentValues();
                    values.put("status", fileStatus);

                    // Status 11 (in transfer) only advances rows still at 10, the state
                    // insertPendingRecords writes for waiting files.
                    if (fileStatus == 11) {
                        appContext.getContentResolver().update(RecordsContract.CONTENT_URI, values, "data = ? AND status = ? ",
                                new String[]{fileName, String.valueOf(10)});

                    } else if (fileStatus == 13) {
                        appContext.getContentResolver().update(RecordsContract.CONTENT_URI, values,
                                "data = ? AND ( status = ? OR status = ?) AND  status != ? ",
                                new String[]{fileName, String.valueOf(10), String.valueOf(11), String.valueOf(14)});

                    } else if (fileStatus == 14) {
                        // A cancel may also replace a failure, so 13 is among its allowed earlier
                        // states.
                        appContext.getContentResolver().update(RecordsContract.CONTENT_URI, values,
                                "data = ? AND ( status = ? OR status = ? OR status = ? ) ",
                                new String[]{fileName, String.valueOf(10), String.valueOf(11), String.valueOf(13)});

                    } else {
                        appContext.getContentResolver().update(RecordsContract.CONTENT_URI, values,
                                "data = ? AND ( status = ? OR status = ? ) ",
                                new String[]{fileName, String.valueOf(10), String.valueOf(11)});

                    }

                    String message = "fileTransferHandler state-- > " + fileName + "----" + fileStatus + "----" + fileSize;
                    AppFlags.reset();

                    if (serviceListener != null) {

                        serviceListener.onStatusChanged(fileName, fileStatus);
                    }
                    // Runs for every status, before the statistics checks, so the progress
                    // counters see the new state even for paths it does not track.
                    progress.onFileProgress(fileName, fileStatus, 0);
                    //开始 打点方案

                    if (progress.isReceiving(fileName) || progress.isSending(fileName)) {
                        switch (fileStatus) {
                            case 11:
                                //传输中
                                EventLogger.log("renvania", "record_1");
                                break;
                            case 12:
                                //传输成功
                                EventLogger.log("renvania", "record_2");
                                StatsCounter.increment("total_success_file");

                                if (progress.isSending(fileName)) {
                                    StatsCounter.increment("s_count_success_file");
                                }
                                if (progress.isReceiving(fileName)) {
                                    StatsCounter.increment("r_count_success_file");
                                }

                                break;
                            case 13:
                                //传输失败
                                EventLogger.log("renvania", "record_3");
                                StatsCounter.increment("total_fail_file");
                                if (progress.isSending(fileName)) {
                                    StatsCounter.increment("s_count_fail_file");
                                }
                                if (progress.isReceiving(fileName)) {
                                    StatsCounter.increment("r_count_fail_file");
                                }
                                break;
                            case 14:
                                //传输取消
                                StatsCounter.increment("total_cancel_file");
                                if (progress.isSending(fileName)) {
                                    StatsCounter.increment("s_count_cancel_file");
                                }
                                if (progress.isReceiving(fileName)) {
                                    StatsCounter.increment("r_count_cancel_file");
                                }
                                break;
                            default:
                                break;

                        }
                    }

                    //结束-- 打点方案
                    if (fileStatus == 13 || fileStatus == 14 || fileStatus == 12) {

                        if (progress.isReceiving(fileName)) {
                            progress.receivingFiles.remove(fileName);
                            if (fileStatus == 13 || fileStatus == 14) {
                                FileUtils.deleteFile(fileName);
                            }
                        } else if (progress.isSending(fileName)) {
                            progress.sendingFiles.remove(fileName);
                        }
                    }

                    if (fileStatus == 13) {
                        //传输失败
                        StatsReporter.reportShare("fail_s");
                    } else if (fileStatus == 14) {
                        //传输取消
                        StatsReporter.reportShare("cancel_s");
                    } else if (fileStatus == 12) {
                        //传输成功
                        StatsReporter.reportShare("success_s");
                    }


                    break;
                }
                // Progress event. Speed is bytes divided by whole elapsed seconds. Example:
                // 3,000,000 bytes after 2,500 ms gives secs 2 and speed 1,500,000. Under 1,000 ms,
                // secs is 0, so the listener is skipped, which avoids dividing by zero. The
                // progress object is still updated, with status 11.
                case 15: {

                    final String fileName = bundle.getString("file_path");
                    final int refresh_length = bundle.getInt("refresh_length");
                    final int refresh_time = bundle.getInt("refresh_time");
                    final int percent = bundle.getInt("refresh_progress");
                    final int total = bundle.getInt("file_size");
                    if (serviceListener != null) {
                        int secs = refresh_time / 1000;
                        if (secs != 0) {//1s 之后的进度
                            int speed = refresh_length / secs;
                            serviceListener.onProgress(fileName, speed, percent, total);

                        }
                    }

                    progress.onFileProgress(fileName, 11, refresh_length);

                    break;

                }
                // Incoming file list. Records are written only when all three lists are present
                // and the same length. They are inserted last-to-first: with 3 files, indexes 2,
                // 1, 0.
                case 20: {

                    ArrayList<String> receiveFiles = bundle.getStringArrayList("files_receive_name");
                    ArrayList<Integer> receiveFilesSize = bundle.getIntegerArrayList("files_receive_size");
                    List<Integer> receiveFilesState = bundle.getIntegerArrayList("files_receive_state");
                    if (receiveFiles != null && receiveFilesSize != null && receiveFilesState != null) {
                        if (receiveFiles.size() == receiveFilesSize.size() && receiveFiles.size() == receiveFilesState.size()) {
                            final int total = receiveFiles.size();
                            for (int i = 0; i < total; i++) {
                                //倒序添加
                                String filename = receiveFiles.get(total - 1 - i);
                                int size = receiveFilesSize.get(total - 1 - i);
                                int state = receiveFilesState.get(total - 1 - i);
                                ContentValues values = new ContentValues();
                                values.put("data", filename);
                                // Role 1 marks a received record; insertPendingRecords writes role
                                // 0 for sent ones.
                                values.put("role", 1);
                                values.put("display_name", new File(filename).getName());
                                values.put("size", size);
                                values.put("status", state);
                                values.put("target", localUser == null ? "" : localUser.getDeviceName());
                                values.put("type", SettingsStore.fileTypeOf(filename));
                                values.put("time_stamp", System.currentTimeMillis());
                                appContext.getContentResolver().insert(RecordsContract.CONTENT_URI, values);
                                StatsCounter.increment("r_count_file");
                                StatsCounter.increment("total_file");
                                StatsCounter.totalBytes += size;
                                StatsCounter.recvBytes += size;

                            }
                            // Progress is updated after the records are inserted and switched to
                            // mode 1. The total shown is then the receive total.
                            progress.addReceiving(receiveFiles, receiveFilesSize, receiveFilesState);
                            progress.setMode(1);
                            progress.setTotalBytes(progress.totalReceiveBytes);
                        }

                    }

                    // Called even when the lists were missing or mismatched, so the listener may
                    // get null.
                    if (serviceListener != null) {
                        serviceListener.onListUpdated(receiveFiles);
                    }
                    // Only the first entry's state decides which share outcome is reported.
                    if (receiveFilesState != null && receiveFilesState.size() > 0) {
                        if (receiveFilesState.get(0) == 13) {
                            //传输失败
                            StatsReporter.reportShare("fail_r");
                        } else if (receiveFilesState.get(0) == 14) {
                            //传输取消
                            StatsReporter.reportShare("cancel_r");
                        } else if (receiveFilesState.get(0) == 12) {
                            //传输成功
                            StatsReporter.reportShare("success_r");
                        }
                    }

                    break;
                }
                // Connect event. It stores the peer name, marks the session connected and notifies
                // the listener with 17.
                case 17: {

                    String clientName = bundle.getString("client_name");

                    localUser.setUserName(clientName);
                    connected = true;

                    if (networkListener != null) {
                        if (AppFlags.enabled) {
                            Log.e("devController", "mNetworkStateChangeListener is not null, do the network change in listener");
                            Log.e("devController", "is connect ?" + connected);
                        }
                        networkListener.onNetworkStateChanged(17);
                    }


                    // Records must be inserted before sending, because sendPendingFiles clears
                    // pendingItems. In the other order no records would be written.
                    if (!pendingItems.isEmpty() && transferState == 0) {
                        //插入记录
                        insertPendingRecords();
                        //发送文件
                        sendPendingFiles();
                    }
                    break;
                }
                // Peer details event. A missing or non-numeric picture id makes parseInt throw,
                // and pictureId stays 0.
                case 18: {

                    String clientName = bundle.getString("client_name");
                    String picture_id = bundle.getString("client_picture_id");
                    String device_id = bundle.getString("client_device_id");
                    int pictureId = 0;
                    try {
                        pictureId = Integer.parseInt(picture_id);
                    } catch (NumberFormatException e) {
                        e.getMessage();
                        AppFlags.reset();
                    }
                    saveClient(clientName, pictureId, device_id);

                    if (networkListener != null) {
                        networkListener.onNetworkStateChanged(18);
                    }
                    break;
                }
                // Disconnect event. It drops all progress and returns to state -1. Note that the
                // listener is told 19, not 21.
                case 21: {

                    connected = false;
                    progress.clear();
                    transferState = -1;

                    Toast.makeText(appContext, R.string.connect_disconnect, Toast.LENGTH_SHORT).show();

                    if (networkListener != null) {
                        networkListener.onNetworkStateChanged(19);
                    }
                    break;
                }
                default:
                    break;


            }

            super.handleMessage(msg);
        }

    };

    /**
     * The service reads the same selfInfo object, so changes made by updateSelfInfo before this
     * call are sent.
     */
    public final void sendSelfInfo() {
        ServiceArgs args = new ServiceArgs();
        args.command = 100;
        args.userInfo = selfInfo;
        Intent intent = ServiceArgs.buildIntent(appContext, args);
        appContext.startService(intent);
    }

    /**
     * 接收WiFi状态广播，根据SSID 发送自己信息
     */
    WifiStateReceiver wifiStateReceiver = new WifiStateReceiver(new ControllerEventListener() {
        @Override
        public void onSsidChanged(String ssid) {

            // Self info is sent only on an SSID containing "renvania" while in state 0.
            if (ssid != null && ssid.contains("renvania")) {
                switch (transferState) {

                    case 0:

                        // Marks when the connection started and counts a successful Wi-Fi setup
                        // before self info goes to the peer.
                        StatsCounter.connectStartTime = System.currentTimeMillis();
                        StatsCounter.increment("wifi_est_success");
                        sendSelfInfo();

                        break;
                    default:
                        break;

                }
            }

        }

    });

    private TransferController(Context context) {
        // Stores the buffer size as text: 200 << 10 = 204,800.
        StatsCounter.setValue("transfer_buffer", "" + (200 << 10));
        appContext = context.getApplicationContext();
        wifiAdmin = new WifiAdmin(context);
        wifiApAdmin = new WifiApAdmin(context);

        // The shared registry is cleared first, so after construction this controller's handler is
        // the only one receiving service events.
        ServiceRegistry registry = ServiceFileTransfer.registry;
        Handler handler = this.handler;
        registry.handlers.clear();
        if (handler != null && !registry.handlers.contains(handler)) {
            registry.handlers.add(handler);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Registered on the application context and never unregistered in this class, so it lives
        // as long as the singleton.
        appContext.registerReceiver(wifiStateReceiver, filter);

        started = true;

        // The device id must exist before getOrCreateSelfInfo reads it into selfInfo.
        SettingsStore.ensureDeviceId(appContext);
        selfInfo = getOrCreateSelfInfo();
        progress = new TransferProgress(context);
        // Progress and the controller share one recorder, so listeners added through
        // addProgressListener see updates from both.
        recorder = new TransferRecorder();
        progress.recorder = recorder;
    }

    /**
     * Only the first caller's context is used; later calls ignore their argument.
     */
    public static TransferController getInstance(Context context) {
        if (instance == null) {
            synchronized (TransferController.class) {
                if (instance == null) {
                    instance = new TransferController(context);
                }
            }
        }
        return instance;
    }


    public final WifiAdmin getWifiAdmin() {
        return wifiAdmin;
    }

    public final WifiApAdmin getWifiApAdmin() {
        return wifiApAdmin;
    }


    /**
     * 取消文件发送
     *
     * @param fileName 待传输的文件
     */
    public final void cancelFile(String fileName) {
        // Command 400 with the path asks the service to stop that file. The record is then marked
        // 14, but only if it is at 11. Waiting rows at 10 keep their status until the service
        // reports back.
        ServiceArgs args = new ServiceArgs();
        args.command = 400;
        args.fileName = fileName;
        Intent intent = ServiceArgs.buildIntent(appContext, args);
        appContext.startService(intent);
        ContentValues values = new ContentValues();
        values.put("status", 14);
        appContext.getContentResolver().update(RecordsContract.CONTENT_URI,
                values, "data = ? AND status = ? ",
                new String[]{fileName, String.valueOf(11)});

    }


    /**
     * 初始化
     */
    public final void sendInit() {
        ServiceArgs args = new ServiceArgs();
        args.command = 0;
        args.userInfo = selfInfo;
        Intent intent = ServiceArgs.buildIntent(appContext, args);
        appContext.startService(intent);
    }


    /**
     * A null name keeps the old one, while the picture id is always replaced. Nothing happens
     * before selfInfo exists.
     */
    public final void updateSelfInfo(String userName, int pictureId) {
        if (selfInfo == null) {
            return;
        }
        if (userName != null) {
            selfInfo.setUserName(userName);
        }
        selfInfo.setPictureId(pictureId);
    }

    public final void setServiceListener(ServiceListener listener) {

        // Holds a single listener, so a new one replaces the previous one.
        if (this.serviceListener == listener) {
            return;
        }
        this.serviceListener = listener;

    }

    private void stopTransferService() {
        Intent intent = new Intent(appContext, com.renvania.service.ServiceFileTransfer.class);
        appContext.stopService(intent);
    }


    public final void removeServiceListener(ServiceListener listener) {

        // Only clears when the caller owns the current listener, so an old owner cannot remove a
        // newer one.
        if (serviceListener == listener) {
            serviceListener = null;
        }

    }

    /**
     * @param items 待发送的文件列表
     */
    public final void setPendingItems(List items) {

        boolean debug = AppFlags.enabled;
        pendingItems.clear();
        pendingItems.addAll(items);
    }

    /**
     * 插入等待发送的文件记录
     */
    public final void insertPendingRecords() {

        boolean debug = AppFlags.enabled;
        if (!pendingItems.isEmpty()) {
            List items = pendingItems;
            // One ContentValues object is reused, and cleared each pass so that no column carries
            // over between items.
            ContentValues values = new ContentValues();
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                ShareItem item = (ShareItem) iterator.next();
                values.clear();
                values.put("data", item.key);
                values.put("type", item.sortOrder);
                values.put("time_stamp", System.currentTimeMillis());
                values.put("target", localUser == null ? "" : localUser.getDeviceName());
                values.put("status", 10);
                values.put("role", 0);
                // Size comes from File.length, which is 0 for a missing file. The same value seeds
                // the progress entry at status 10.
                File file = new File(item.key);
                long len = file.length();
                values.put("size", len);
                progress.addSendFile(item.key, (int) len, 10, 0);
                // Items with sortOrder 0 show their label; all others show the file name.
                if (item.sortOrder == 0) {
                    values.put("display_name", item.getLabel());
                } else {
                    values.put("display_name", file.getName());
                }
                appContext.getContentResolver().insert(RecordsContract.CONTENT_URI, values);
            }
            // The display total becomes the send total after all items are added. The queue is not
            // cleared, so a later sendPendingFiles still sees the items.
            progress.setTotalBytes(progress.totalSendBytes);
        }
    }

    /**
     * 获得自己信息
     */
    public final UserInfo getOrCreateSelfInfo() {
        // Built once from stored settings. The device name holds the stored device id.
        if (selfInfo == null) {
            selfInfo = new UserInfo();
            selfInfo.setUserName(SettingsStore.getUserName(appContext));
            selfInfo.setPictureId(SettingsStore.getUserIcon(appContext));
            selfInfo.setDeviceName(SettingsStore.getDeviceId(appContext));
        }
        return selfInfo;
    }

    public final UserInfo getLocalUser() {
        return localUser;
    }

    /**
     * Writes the peer into localUser and into the friends table, keyed by device id.
     */
    public final void saveClient(String clientName, int pictureId, String deviceId) {
        localUser.setUserName(clientName);
        localUser.setPictureId(pictureId);
        localUser.setDeviceName(deviceId);

        ContentValues values = new ContentValues();
        values.put("user_name", clientName);
        values.put("photo", pictureId);
        values.put("device_id", deviceId);
        Cursor friendCursor = appContext.getContentResolver().query(FriendsContract.CONTENT_URI,
                null, "device_id = ? ", new String[]{deviceId}, null);
        // An old row is removed only when exactly one matches, so a device with one earlier row
        // ends up with one row. With two or more matches nothing is deleted.
        if (friendCursor != null && friendCursor.getCount() == 1) {
            appContext.getContentResolver().delete(FriendsContract.CONTENT_URI,
                    "device_id = ? ", new String[]{deviceId});
        }

        appContext.getContentResolver().insert(FriendsContract.CONTENT_URI, values);


        if (friendCursor != null) {
            friendCursor.close();
        }

    }

    /**
     * Returns false when the queue is empty. Otherwise it sends every queued path with its label
     * in parallel lists (same index, same item), counts their sizes into the totals, and clears
     * the queue.
     */
    public final boolean sendPendingFiles() {
        String key;
        if (pendingItems != null && pendingItems.size() > 0) {
            ArrayList fileNames = new ArrayList();
            ArrayList labels = new ArrayList();
            int i = 0;
            while (i < pendingItems.size()) {
                key = ((ShareItem) pendingItems.get(i)).key;
                fileNames.add(key);
                labels.add(((ShareItem) pendingItems.get(i)).getLabel());
                StatsCounter.increment("total_file");
                StatsCounter.increment("s_count_total_file");
                long size = FileUtils.getFileSize(key);
                StatsCounter.totalBytes += size;
                StatsCounter.sendBytes += size;
                i++;
            }


            ServiceArgs args = new ServiceArgs();
            args.command = 300;
            args.fileNames = fileNames;
            args.labels = labels;
            Intent intent = ServiceArgs.buildIntent(appContext, args);
            appContext.startService(intent);
            pendingItems.clear();
            return true;
        }
        return false;
    }

    /**
     * Only works from -1, so calling it while busy has no effect.
     */
    public final void setStateReady() {

        if (transferState == -1) {
            transferState = 0;
        }
    }

    /**
     * Like setStateReady but picks 1. In this state neither the Wi-Fi receiver nor the connect
     * event sends anything automatically.
     */
    public final void setStateBusy() {

        if (transferState == -1) {
            transferState = 1;
        }
    }


    public final void setNetworkStateListener(NetworkStateListener listener) {
        networkListener = listener;

    }

    public final void removeNetworkStateListener(NetworkStateListener listener) {
        if (listener == networkListener) {
            networkListener = null;
        }
    }

    public final void addProgressListener(TransferProgressListener listener) {
        recorder.addListener(listener);
    }

    public final void resetRecorder() {
        recorder.reset();
    }


    public final boolean isConnected() {
        return connected;
    }

    /**
     * 手动断开连接
     */
    public final void disconnect() {

        if (connected) {

            ServiceArgs args = new ServiceArgs();
            args.command = 101;
            Intent intent = ServiceArgs.buildIntent(appContext, args);
            appContext.startService(intent);
            connected = false;

        } else {
            stopTransferService();
        }
    }

    /**
     * Drops the queue and progress, stops the service and returns to -1. The connected flag is
     * left as it is.
     */
    public final void reset() {
        pendingItems.clear();
        progress.clear();
        stopTransferService();
        transferState = -1;
    }

    /**
     * Percent is sent * 100 / total in long arithmetic, so large byte counts cannot overflow int.
     * Example: 512 of 2,048 gives 25. Returns -1 before any bytes, without a total, or once sent
     * reaches the total.
     */
    public final int getSendPercent() {
        TransferProgress progress = this.progress;
        if (progress.sentBytes != 0 && progress.totalSendBytes != 0 && progress.sentBytes < progress.totalSendBytes) {
            long percent = 100L * progress.sentBytes / progress.totalSendBytes;
            return (int) percent;
        }
        return -1;
    }

    /**
     * Same rule for received bytes. Example: 750 of 1,000 gives 75, and 1,000 of 1,000 gives -1.
     */
    public final int getReceivePercent() {
        TransferProgress progress = this.progress;
        if (progress.receivedBytes != 0 && progress.totalReceiveBytes != 0 && progress.receivedBytes < progress.totalReceiveBytes) {
            long percent = 100L * progress.receivedBytes / progress.totalReceiveBytes;
            return (int) percent;
        }
        return -1;
    }

    /**
     * The second argument marks direction: 0 here for sending, 1 in recordReceive.
     */
    public final void recordSend(int bytes) {
        recorder.record(bytes, 0);
    }

    public final void recordReceive(int bytes) {
        recorder.record(bytes, 1);
    }

}
