/*
 * Drives song downloads through the running MainActivity against OnlineServer. Each test starts
 * the server and sets up storage and network in device(), launches the app through start(), and
 * only then uses the helpers that read activity and dir. Songs are queued by calling the settings
 * web page's JavaScript bridge with song JSON. The test then waits, with StartApp.idleUntil, for
 * files of the lengths the server gives, and checks the library, the download screen,
 * notifications and the request log in OnlineServer.requests. close() tears the app and server
 * down and empties the folder setting, so each test starts from the same device state.
 */
package com.bribeza.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bribeza.base.FlagStore;
import com.bribeza.base.platform.StoragePaths;
import com.bribeza.base.util.FileUtils;
import com.bribeza.download.DownloadTask;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.DownloadManager;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.view.SecondWebViewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.List;

import server.OnlineServer;

/**
 * Online songs downloaded from the running app against the servers' stand-in. The device's part:
 * a mounted card with free space on the download folder, and a Wi-Fi (or mobile) network.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Song JSON in the form the page passes to the bridge; the finished file is named
     * songName-singer.mp3, and _id is the songId in the lyrics request.
     */
    private static final String ROSHNI = "{\"_id\":\"s05\",\"songName\":\"Roshni\",\"singer\":\"Kavya Rao\",\"album\":\"City of Lanterns\",\"albumId\":\"a2\"}";
    private static final String SALT_WIND = "{\"_id\":\"s09\",\"songName\":\"Salt Wind\",\"singer\":\"Blue Harbour\",\"album\":\"Salt and Harbour\",\"albumId\":\"a4\"}";
    /**
     * FlagStore key for the download folder path: device() points it at this run's folder, and
     * close() and the fresh-install test write "" to it.
     */
    private static final String DOWNLOAD_DIR = "d629530c649873b5411d51caef3e67a2";
    /**
     * Set by start(); null until then, which is why close() checks it.
     */
    private ActivityController<MainActivity> app;
    private MainActivity activity;
    /**
     * The download folder as the app resolved it after launch, used for every file check.
     */
    private String dir;

    @Before
    public void device() throws Exception {
        OnlineServer.start();
        // A mounted card, so that the app has external storage to download to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        network(ConnectivityManager.TYPE_WIFI);
        // This run's own download folder, on the card.
        File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "YoloDownloads");
        folder.mkdirs();
        // Stored with a trailing separator, as a folder prefix.
        FlagStore.writeString(DOWNLOAD_DIR, folder.getPath() + File.separator);
    }

    @After
    public void close() {
        if (app != null) {
            // Walks the activity down its lifecycle in order before the server stops, so nothing
            // still running hits a stopped server.
            app.pause().stop().destroy();
        }
        StartApp.stopOnline();
        FlagStore.writeString(DOWNLOAD_DIR, "");
    }

    private static void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected, available network of the given type (subtype 0) becomes the active one that
        // the app reads.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void start(Intent intent) throws Exception {
        // A null intent is a plain launch; an intent is used for a cold start from a notification
        // tap.
        app = intent == null ? StartApp.launch(false, null) : StartApp.launchIntent(false, intent);
        activity = app.get();
        // Read from StoragePaths only after launch, because the app picks the folder itself when
        // the flag is empty.
        dir = StoragePaths.peekInstance().getDownloadDir();
        // Registers 100000 blocks with 50000 free and 50000 available on the download folder, so
        // the app sees free space there.
        ShadowStatFs.registerStats(dir, 100000, 50000, 50000);
        // Waits until the library view is on screen, so the later taps find their views.
        assertTrue(StartApp.idleUntil(() -> activity.findViewById(R.id.music_library).isShown()));
    }

    private DownloadManager downloads() {
        return activity.getDelegate().models.getDownloadManager();
    }

    private void openSettings() throws Exception {
        activity.findViewById(R.id.btn_menu).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.items)).performItemClick(null, 2, 2);
        // A condition that is never true makes idleUntil run all 10 of its steps, giving the
        // screen time to open.
        StartApp.idleUntil(() -> false, 10);
    }

    /** The settings' web page calls its bridge, yolo.download(json), as the page's script does. */
    private void downloadFromWebPage(String... songs) throws Exception {
        openSettings();
        // The feedbacks entry opens the web page whose bridge is then called.
        activity.findViewById(R.id.feedbacks).performClick();
        StartApp.idleUntil(() -> false, 5);
        // Takes the first shown WebView and gets the object registered under "yolo"; each song is
        // passed to its download method in turn.
        SecondWebViewFragment page = (SecondWebViewFragment) shadowOf(find(activity.getWindow().getDecorView(),
                WebView.class)).getJavascriptInterface("yolo");
        for (String song : songs) {
            page.download(song);
        }
        StartApp.idleUntil(() -> false, 5);
    }

    private void back() throws Exception {
        activity.onBackPressed();
        StartApp.idleUntil(() -> false, 5);
    }

    /**
     * Depth-first and parent before children: returns the first shown view of the type, or null if
     * there is none.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Waits for the finished file, renamed from its "_tmp" name, with the length the server gave:
     * at most 1000 steps (at least 50 s), ending as soon as the file is complete.
     */
    private boolean landed(String name, long length) throws InterruptedException {
        // Waits on the final name; while it is incomplete, the file under that name does not exist
        // and has length 0.
        return StartApp.idleUntil(() -> new File(dir, name).length() == length, 1000);
    }

    private long appRequests(String path) {
        // Matches the log's "GET host+path" lines by prefix, so every request under the path
        // counts.
        return OnlineServer.requests.stream().filter(request -> request.startsWith("GET download.music.example" + path)).count();
    }

    @Test
    public void aSongFromTheWebPageLandsInTheFolderJoinsTheLibraryAndPlaysFromDownloaded() throws Exception {
        start(null);
        downloadFromWebPage(ROSHNI);
        File file = new File(dir, "Roshni-Kavya Rao.mp3");
        // 500000 bytes is the length the server sends for this song.
        assertTrue(landed(file.getName(), 500000));
        // The first 300 KB, then the rest.
        assertEquals(2, appRequests("/appGetResource/"));

        // Completion writes the song's info, scans it into the library and looks its lyrics up:
        // not in the lyrics pack, so online.
        StartApp.settle();
        MusicItem song = MusicDao.findSongByPath(file.getPath());
        assertEquals("Roshni", song.getTitle());
        assertEquals("Kavya Rao", song.getArtist());
        // s05 is the song's _id, and the lyrics request carries it as songId.
        assertTrue(StartApp.idleUntil(() -> OnlineServer.requests.stream()
                .anyMatch(request -> request.startsWith("GET service.example/2/music/lyrics?songId=s05&"))));
        // The home screen's count; the downloaded song is the only one in the library.
        assertEquals("1 SONG", text(activity.getWindow().getDecorView(), R.id.all_songs_block_num));
        activity.findViewById(R.id.all_songs_block).performClick();
        StartApp.settle();
        // Each entry of shownViews is a view's id name followed by its quoted text.
        assertTrue(StartApp.shownViews(activity.getWindow().getDecorView()).contains("line1 \"Roshni\""));
        back();

        // The same song again: the duplicate prompt.
        downloadFromWebPage(ROSHNI);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.create_downloaded_task_duplicatly_dialog_message, "Roshni"),
                text(dialog.getWindow().getDecorView(), R.id.content));
        // Declines the duplicate, so the task count stays at one.
        dialog.findViewById(R.id.shalog_btn_negative).performClick();
        back();
        // Two backs return from the web page and settings to the home screen.
        back();

        // The download block's count is lowercase, unlike the library block's uppercase count.
        assertEquals("1 song", text(activity.getWindow().getDecorView(), R.id.downloading_block_num));
        activity.findViewById(R.id.download_block).performClick();
        StartApp.idleUntil(() -> false, 10);
        View row = activity.findViewById(R.id.downloaded_song_name);
        assertEquals("Roshni", ((TextView) row).getText().toString());
        ((View) row.getParent().getParent()).performClick();
        StartApp.idleUntil(() -> false, 10);
        assertEquals(file.getPath(), activity.getDelegate().getCurrentSong().getFilepath());

        // Delete, with its confirm.
        activity.findViewById(R.id.downloaded_more_btn).performClick();
        // The context menu's delete entry, then the confirm dialog's positive button.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.downloading_context_menu_delete));
        StartApp.idleUntil(() -> false, 5);
        ShadowDialog.getLatestDialog().findViewById(R.id.shalog_btn_positive).performClick();
        StartApp.idleUntil(() -> false, 10);
        assertEquals(0, downloads().getTaskCount());
        // With the task gone, the downloaded list holds no text rows.
        assertNull(find(activity.findViewById(R.id.downloaded_list), TextView.class));
    }

    @Test
    public void onAFreshInstallADownloadDeletedWithItsFileLeavesTheLibrary() throws Exception {
        // No download folder yet: the first download makes it.
        FlagStore.writeString(DOWNLOAD_DIR, "");
        // Also removes the folder from the storage root, so the app has to create it on the first
        // download.
        FileUtils.deleteRecursively(new File(Environment.getExternalStorageDirectory(), "YoloDownloads"));
        start(null);
        downloadFromWebPage(ROSHNI, SALT_WIND);
        File roshni = new File(dir, "Roshni-Kavya Rao.mp3");
        File saltWind = new File(dir, "Salt Wind-Blue Harbour.mp3");
        // The && waits for the second file only after the first has landed: 500000 bytes, then
        // 1500000.
        assertTrue(landed(roshni.getName(), 500000) && landed(saltWind.getName(), 1500000));
        StartApp.settle();
        back();
        back();
        assertEquals("2 SONGS", text(activity.getWindow().getDecorView(), R.id.all_songs_block_num));

        activity.findViewById(R.id.download_block).performClick();
        StartApp.idleUntil(() -> false, 10);
        View row = (View) StartApp.find(activity.findViewById(R.id.downloaded_list), "Roshni").getParent().getParent();
        row.findViewById(R.id.downloaded_more_btn).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.downloading_context_menu_delete));
        StartApp.idleUntil(() -> false, 5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's radio button is ticked so that the file is deleted with the task; the
        // checks below expect the file to be gone.
        dialog.findViewById(R.id.shalog_radiobutton).performClick();
        dialog.findViewById(R.id.shalog_btn_positive).performClick();
        // Deleting the file happens asynchronously, so the test waits for it.
        assertTrue(StartApp.idleUntil(() -> !roshni.exists()));
        StartApp.settle();
        back();
        assertNull(MusicDao.findSongByPath(roshni.getPath()));
        // The other song stays in the database.
        assertNotNull(MusicDao.findSongByPath(saltWind.getPath()));
        assertEquals("1 SONG", text(activity.getWindow().getDecorView(), R.id.all_songs_block_num));
        activity.findViewById(R.id.all_songs_block).performClick();
        StartApp.settle();
        List<String> shown = StartApp.shownViews(activity.getWindow().getDecorView());
        // Only the remaining song is listed in all songs.
        assertTrue(shown.contains("line1 \"Salt Wind\"") && !shown.contains("line1 \"Roshni\""));
    }

    /**
     * Salt Wind downloads from the web page at that pace; once more than that many bytes have come,
     * the progress notification's tap opens the download screen.
     */
    private void openDownloadScreenDuringADownload(int paceMillis, long bytes) throws Exception {
        // A static pace that slows the server, set before launch so that the download is still
        // running when the notification is tapped.
        OnlineServer.paceMillis = paceMillis;
        start(null);
        downloadFromWebPage(SALT_WIND);
        back();
        back();
        // Waits up to 400 steps for the single task to pass the byte mark, so the download is
        // known to be under way.
        assertTrue(StartApp.idleUntil(() -> downloads().getAllTasks().size() == 1
                && downloads().getAllTasks().get(0).getDownloadedBytes() > bytes, 400));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification is the download's; its content intent's saved intent is delivered
        // to the running activity as a new intent.
        Notification progress = shadowOf(notifications).getAllNotifications().get(0);
        app.newIntent(shadowOf(progress.contentIntent).getSavedIntent());
        StartApp.idleUntil(() -> false, 5);
    }

    @Test
    public void pauseThenResumeInTheDownloadScreenCompletesTheFile() throws Exception {
        // A 15 ms pace and more than 100000 bytes: the screen opens mid-download.
        openDownloadScreenDuringADownload(15, 100000);
        assertEquals("Salt Wind-Blue Harbour.mp3", text(activity.getWindow().getDecorView(), R.id.downloading_name));

        // The row's button pauses the running task.
        activity.findViewById(R.id.downloading_btn).performClick();
        DownloadTask task = downloads().getAllTasks().get(0);
        // Waits until the task is in state 1 with every segment finished, so no writes are still
        // arriving.
        assertTrue(StartApp.idleUntil(() -> task.getState() == 1 && task.allSegmentsDone()));
        long kept = task.getDownloadedBytes();
        StartApp.idleUntil(() -> false, 10);
        // Ten more steps later the byte count has not moved.
        assertEquals(kept, task.getDownloadedBytes());
        assertEquals(activity.getString(R.string.downloading_state_paused), text(activity.getWindow().getDecorView(), R.id.downloading_speed));

        // The same button resumes the task, and the file completes from where it stopped.
        activity.findViewById(R.id.downloading_btn).performClick();
        assertTrue(landed("Salt Wind-Blue Harbour.mp3", 1500000));
        StartApp.idleUntil(() -> false, 5);
        assertEquals("Salt Wind", text(activity.getWindow().getDecorView(), R.id.downloaded_song_name));
    }

    @Test
    public void aDownloadingRowsProgressNeverFallsBackBetweenUpdates() throws Exception {
        // A 40 ms pace keeps the download slow enough for several progress updates; any byte count
        // above 0 is enough to open the screen.
        openDownloadScreenDuringADownload(40, 0);

        // Each round lets a progress update (every 500 ms of real time) arrive, then plays 1.2 s
        // on the main looper, so the last 1 s tween has ended when the next update comes.
        DownloadTask task = downloads().getAllTasks().get(0);
        int shown = 0;
        // At most 6 rounds, ending early once 1200000 of the 1500000 bytes have come.
        for (int round = 0; round < 6 && task.getDownloadedBytes() < 1200000; round++) {
            // Real time passes while the main looper is held, so the download threads move on.
            Thread.sleep(700);
            for (int step = 0; step < 12; step++) {
                // 12 steps of 100 ms, or 1.2 s of looper time per round, sampling the seek bar
                // after each step.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                int progress = ((SeekBar) activity.findViewById(R.id.downloading_progress)).getProgress();
                // Each sample is at least the one before it, across tweens and rounds.
                assertTrue("round " + round + ": " + shown + " then " + progress, progress >= shown);
                shown = progress;
            }
        }
        assertTrue(shown > 0);
    }

    @Test
    public void aTaskSavedBeforeARestartIsRestoredAndCompletes() throws Exception {
        OnlineServer.paceMillis = 15;
        start(null);
        downloadFromWebPage(SALT_WIND);
        assertTrue(StartApp.idleUntil(() -> downloads().getAllTasks().size() == 1
                && downloads().getAllTasks().get(0).getDownloadedBytes() > 100000, 400));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tap intent is kept before the activity is destroyed, to start the app from it later.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        app.pause().stop().destroy();
        // The partial file keeps its _tmp name, and its length is what a resume can build on.
        long kept = new File(dir, "Salt Wind-Blue Harbour.mp3_tmp").length();
        // Some data was kept, but not all 1500000 bytes.
        assertTrue(kept > 100000 && kept < 1500000);

        // A cold start from the notification's tap opens the download screen on the saved task.
        start(tap);
        StartApp.idleUntil(() -> false, 5);
        assertEquals(activity.getString(R.string.downloading_state_paused), text(activity.getWindow().getDecorView(), R.id.downloading_speed));
        // with the progress it had saved
        assertTrue(downloads().getAllTasks().get(0).getDownloadedBytes() > 0);
        // No pace for the rest, so the resumed download finishes quickly.
        OnlineServer.paceMillis = 0;
        activity.findViewById(R.id.downloading_btn).performClick();
        assertTrue(landed("Salt Wind-Blue Harbour.mp3", 1500000));
    }

    @Test
    public void onMobileDataWithWifiOnlyTheDownloadWaitsForConsent() throws Exception {
        start(null);
        openSettings();
        // Turns on the Wi-Fi-only setting while still on Wi-Fi.
        activity.findViewById(R.id.only_by_wifi).performClick();
        back();
        // Switches the active network to mobile data, so the next download needs consent.
        network(ConnectivityManager.TYPE_MOBILE);
        downloadFromWebPage(ROSHNI);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.start_download_if_wifi_only_title), text(dialog.getWindow().getDecorView(), R.id.shalog_title));
        // Declining leaves no task and sends no file request.
        dialog.findViewById(R.id.shalog_btn_negative).performClick();
        StartApp.idleUntil(() -> false, 10);
        assertEquals(0, downloads().getTaskCount());
        assertEquals(0, appRequests("/appGetResource/"));
    }

    @Test
    public void withOneDownloadAtATimeFromSettingsTheSecondWaits() throws Exception {
        OnlineServer.paceMillis = 10;
        start(null);
        openSettings();
        // Opens the setting's choice dialog, where "1" is tapped for one download at a time.
        activity.findViewById(R.id.max_download).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "1");
        back();
        downloadFromWebPage(SALT_WIND, ROSHNI);
        // Up to 400 steps for both tasks to be queued.
        assertTrue(StartApp.idleUntil(() -> downloads().getAllTasks().size() == 2, 400));
        StartApp.idleUntil(() -> false, 10);
        // Only one task is in state 0; the second queued task has no bytes yet.
        assertEquals(1, downloads().getAllTasks().stream().filter(task -> task.getState() == 0).count());
        assertEquals(0, downloads().getAllTasks().get(1).getDownloadedBytes());
        // Both complete in turn.
        assertTrue(landed("Salt Wind-Blue Harbour.mp3", 1500000) && landed("Roshni-Kavya Rao.mp3", 500000));
    }

    @Test
    public void aServerErrorMarksTheTaskFailed() throws Exception {
        start(null);
        // An _id that the server answers with 404, as asserted below.
        downloadFromWebPage("{\"_id\":\"s99\",\"songName\":\"Gone\",\"singer\":\"Nobody\"}");
        assertTrue(StartApp.idleUntil(() -> downloads().getAllTasks().size() == 1, 400));
        DownloadTask task = downloads().getAllTasks().get(0);
        // Up to 600 steps for the task to reach state 3 with no attempt left.
        assertTrue(StartApp.idleUntil(() -> task.getState() == 3 && !task.canAttempt(), 600));
        assertEquals(404, task.getResponseCode());
    }

    @Test
    public void aLostNetworkPausesTheDownloadAndItsReturnResumesIt() throws Exception {
        OnlineServer.paceMillis = 15;
        start(null);
        downloadFromWebPage(SALT_WIND);
        assertTrue(StartApp.idleUntil(() -> downloads().getAllTasks().size() == 1
                && downloads().getAllTasks().get(0).getDownloadedBytes() > 100000, 400));
        DownloadTask task = downloads().getAllTasks().get(0);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network and a stopped server, then the broadcast that tells the app the
        // connection changed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        OnlineServer.stop();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The task settles in state 1 with all segments done.
        assertTrue(StartApp.idleUntil(() -> task.getState() == 1 && task.allSegmentsDone()));
        long kept = task.getDownloadedBytes();
        assertTrue(kept < 1500000);

        // The server and Wi-Fi come back, and the same broadcast lets the task resume and land the
        // full file.
        OnlineServer.start();
        network(ConnectivityManager.TYPE_WIFI);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(landed("Salt Wind-Blue Harbour.mp3", 1500000));
    }

    /** Taps the clickable row that holds the label. */
    private static void tap(View root, String label) {
        // Climbs from the view showing the label to the first ancestor with a click listener and
        // clicks it; an AssertionError if none is found.
        for (View found = StartApp.find(root, label); found != null; found = (View) found.getParent()) {
            if (found.hasOnClickListeners()) {
                found.performClick();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }
}
