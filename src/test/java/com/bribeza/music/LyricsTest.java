/*
 * Checks how the player finds, shows and updates lyrics. Each test starts the online server and
 * seeds songs in the storage and the media store; most then launch MainActivity through StartApp
 * and play. Lyrics come either from the pack folder, where files are named title-artist.lrc, or
 * from the service's song search and lyrics requests, which the server records so that asked() can
 * match them by prefix. LyricView state is read by reflection, and waits go through
 * StartApp.idleUntil, which polls a condition, or idles through its whole bound when the condition
 * never holds. newDevice resets stored flags and the StoragePaths singleton before each test, and
 * close stops the activity and the server after it.
 */
package com.bribeza.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bribeza.base.FlagStore;
import com.bribeza.base.platform.StoragePaths;
import com.bribeza.base.util.InstallTracker;
import com.bribeza.framework.DataStore;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.MusicModel;
import com.bribeza.music.model.playback.SettingsRecord;
import com.bribeza.music.update.LyricsUpdater;
import com.bribeza.music.view.lockscreen.LockScreenActivity;
import com.bribeza.music.view.music.LyricView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.OnlineServer;

/**
 * The lyrics of the playing song, from the app's start with the online servers' stand-in up:
 * looked up in the lyrics pack, else asked of the service, shown on the lyrics page and as the
 * centre page's line; the pack's update.
 */
@RunWith(RobolectricTestRunner.class)
public class LyricsTest {
    /**
     * Kept for close(); a test that tears the activity down itself sets it to null.
     */
    private ActivityController<MainActivity> app;

    /**
     * The storages, the download folder (with the lyrics pack) and the pack's last check and
     * download are this device's, not those an earlier test's app left in the process.
     */
    @Before
    public void newDevice() {
        // Each flag is set back to empty or zero, so values written by an earlier test in this
        // process are not read as this device's.
        FlagStore.writeString("d629530c649873b5411d51caef3e67a2", "");
        FlagStore.setLong("fd63d01f13b36f1abe8ab7b2bbbc8cf7", 0);
        FlagStore.setLong("12458b7364352ee78b34be976508950f", 0);
        // Clearing the singleton by reflection makes getInstance rebuild the paths from this
        // test's application.
        ReflectionHelpers.setStaticField(StoragePaths.class, "instance", null);
        StoragePaths.getInstance(RuntimeEnvironment.getApplication());
        // The device has room for downloads.
        ShadowStatFs.registerStats("/", 100000, 50000, 50000);
    }

    @After
    public void close() {
        if (app != null) {
            app.pause().stop().destroy();
        }
        // The server is stopped after every test, so the next test can start its own.
        StartApp.stopOnline();
        InstallTracker.reset();
    }

    /** A song on the device's storage, in the media store; the app's first start imports it. */
    private static void imported(String title, String artist, String album) throws Exception {
        // The file is named after the title, so titles must differ within one test.
        LocalLibraryTest.addSong(title + ".mp3", title, artist, album);
    }

    /** Starts the app, plays all songs and opens the player. */
    private MainActivity play() throws Exception {
        app = StartApp.launch(false, null);
        MainActivity activity = app.get();
        activity.findViewById(R.id.all_songs_block).performClick();
        // A condition that never holds makes idleUntil use up its whole bound of 10, giving the
        // list time to load before play all is pressed.
        StartApp.idleUntil(() -> false, 10);
        activity.findViewById(R.id.local_btn_playall).performClick();
        StartApp.idleUntil(() -> false, 5);
        // The mini bar opens the player, which holds the lyrics page and the centre line.
        activity.findViewById(R.id.mini_controll_bar).performClick();
        return activity;
    }

    private static List<?> lines(LyricView view) {
        // The field can be null before lyrics arrive, which is why the waits below check for null
        // first.
        return ReflectionHelpers.getField(view, "lyricLines");
    }

    private static int row(LyricView view) {
        return ReflectionHelpers.getField(view, "currentRow");
    }

    private static boolean asked(String request) {
        // A prefix match over every recorded request, so expected strings end with & to pin a
        // parameter's whole value: songId=s01& does not match songId=s010.
        return OnlineServer.requests.stream().anyMatch(r -> r.startsWith(request));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are the same instant and the meta state is 0; each call
        // is a separate event, so a gesture is a DOWN, any MOVEs and an UP.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void thePlayingSongShowsItsLyricsFromTheServiceAtThePlayingLine() throws Exception {
        OnlineServer.start();
        // Without its artist the song is not in the lyrics pack (its files are "title-artist"),
        // which the start downloads; the service's song search finds it by its title.
        imported("Baarish Ki Chitthi", "", "Monsoon Letters");
        MainActivity activity = play();
        LyricView page = activity.findViewById(R.id.lyric_view);
        LyricView line = activity.findViewById(R.id.single_line_lyric);
        // Four lines arrive only after the service has answered, which the next two checks
        // confirm: a search by title, then a lyrics request for the id the search returned.
        assertTrue(StartApp.idleUntil(() -> lines(page) != null && lines(page).size() == 4));
        assertTrue(asked("GET service.example/combo/searchSong?songName=Baarish%20Ki%20Chitthi&"));
        assertTrue(asked("GET service.example/2/music/lyrics?songId=s01&"));
        // Past 5.5 s the second line is the current one, on the lyrics page and the centre page.
        MusicModel music = activity.getDelegate().logStack().getMusicModel();
        // Waits for the playback indicator to pass 6000, then idles 2 more so the views' current
        // row catches up before it is read.
        assertTrue(StartApp.idleUntil(() -> music.getPlayback().getIndicator() > 6000));
        StartApp.idleUntil(() -> false, 2);
        // Row 1 is the second line, on both views.
        assertEquals(1, row(line));
        assertEquals(1, row(page));

        // A tap on the centre line opens the lyrics page; there a drag to the last line and a tap
        // on its play mark move playback to that line (14.25 s).
        touch(line, MotionEvent.ACTION_DOWN, 5, 5);
        touch(line, MotionEvent.ACTION_UP, 5, 5);
        StartApp.idleUntil(() -> false, 5);
        // Robolectric draws no frames; the screen's draws settle the pager, lay the lines out and
        // scroll the drag.
        View decor = activity.getWindow().getDecorView();
        // A bitmap the size of the decor gives the draw a canvas; nothing is displayed, but the
        // views' drawing code runs.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        decor.draw(canvas);
        // The page is ready only once its loadState reaches 2; a touch before that would reach a
        // page with no lines laid out.
        assertTrue(StartApp.idleUntil(() -> (Integer) ReflectionHelpers.getField(page, "loadState") == 2));
        touch(page, MotionEvent.ACTION_DOWN, 100, 100);
        // The move goes 300 pixels up, from y 100 to -200, and the second draw applies the
        // resulting scroll.
        touch(page, MotionEvent.ACTION_MOVE, 100, -200);
        decor.draw(canvas);
        // The play mark is drawn at the left of the middle line.
        Rect play = ReflectionHelpers.getField(page, "playRect");
        Rect shown = new Rect();
        page.getGlobalVisibleRect(shown);
        // The play mark's rect moves with the scroll, so the page's scrollY is subtracted, and the
        // page's visible rect offsets the point.
        touch(page, MotionEvent.ACTION_UP, shown.left + play.centerX(), shown.top + play.centerY() - page.getScrollY());
        // 14,250 ms is the last line's time; the indicator reaching it within the bound of 3 means
        // the tap sought playback there.
        assertTrue(StartApp.idleUntil(() -> music.getPlayback().getIndicator() >= 14250, 3));
    }

    @Test
    public void aSongWithoutLyricsShowsNoneFoundAndAWrongLyricIsReported() throws Exception {
        OnlineServer.start();
        imported("Bheegi Raat", "Arjun Mehra", "Monsoon Letters");
        MainActivity activity = play();
        View none = activity.findViewById(R.id.layout_lyric_error);
        assertTrue(StartApp.idleUntil(none::isShown));
        // The lyrics request for s02 is made but brings no lines, so the error layout shows.
        assertTrue(asked("GET service.example/2/music/lyrics?songId=s02&"));
        // In the error state the lyrics page is hidden and the failed text shows; with a network
        // present, the offer to turn one on stays hidden.
        assertFalse(activity.findViewById(R.id.lyric_view).isShown());
        assertEquals(activity.getString(R.string.lyric_failed), ((TextView) activity.findViewById(R.id.lyric_textview)).getText().toString());
        assertFalse(activity.findViewById(R.id.lyric_open_net_layout).isShown());

        TextView report = activity.findViewById(R.id.btn_lyric_report_error);
        report.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView reasons = dialog.findViewById(R.id.lyric_report_listview);
        // Robolectric's ListView builds no child rows until populateItems is called, so
        // getChildAt(2) would otherwise be null.
        shadowOf(reasons).populateItems();
        // Picks the third reason; choosing one closes the dialog and relabels the report button.
        reasons.performItemClick(reasons.getChildAt(2), 2, 2);
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.lyric_after_report), report.getText().toString());
        // The report goes out with the app's stats when the session ends.
        app.pause().stop();
        // The backtick after lyric_report ends the action field, so a longer action name with the
        // same start would not match.
        assertTrue(StartApp.idleUntil(() -> OnlineServer.requests.stream().anyMatch(r -> r.startsWith("POST stats.example")
                && r.contains("ac=lyric_report`") && r.contains("Bheegi Raat"))));
        app.destroy();
        // Set to null because this test already ran the lifecycle, so close() does not pause and
        // stop the activity a second time.
        app = null;
    }

    @Test
    public void offlineTheLyricsPageOffersTheNetworkAndItsReturnReloads() throws Exception {
        OnlineServer.start();
        imported("Salt Wind", "Blue Harbour", "Salt and Harbour");
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // There is no active network before the launch, so the first lookup cannot reach the
        // service.
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity activity = play();
        View toggles = activity.findViewById(R.id.lyric_open_net_layout);
        assertTrue(StartApp.idleUntil(toggles::isShown));
        // Offline, the page offers the network toggles and hides the report button.
        assertFalse(activity.findViewById(R.id.btn_lyric_report_error).isShown());

        activity.findViewById(R.id.wifi_toggle).performClick();
        // Wi-Fi connects.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Sent by hand so the app's connectivity receiver sees Wi-Fi connected and reloads; the
        // three lines then come from the lyrics request for s09.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        LyricView page = activity.findViewById(R.id.lyric_view);
        assertTrue(StartApp.idleUntil(() -> page.isShown() && lines(page) != null && lines(page).size() == 3));
        assertTrue(asked("GET service.example/2/music/lyrics?songId=s09&"));
    }

    @Test
    public void aLyricInThePackIsUsedWithoutARequest() throws Exception {
        OnlineServer.start();
        imported("Roshni", "Kavya Rao", "City of Lanterns");
        // An earlier update installed the current pack (1.1) with this file.
        File pack = new File(StoragePaths.peekInstance().getLyricsPredownDir());
        pack.mkdirs();
        // Records the installed pack version as 1.1, matching the file written next.
        FlagStore.writeString("018d1a186d27a59338f0ba329591a8c6", "1.1");
        // The name follows the title-artist form the lookup uses, and the two timed lines give two
        // entries.
        Files.write(new File(pack, "Roshni-Kavya Rao.lrc").toPath(),
                "[00:01.00]Roshni from the pack\n[00:04.00]second line\n".getBytes(StandardCharsets.UTF_8));
        MainActivity activity = play();
        LyricView line = activity.findViewById(R.id.single_line_lyric);
        assertTrue(StartApp.idleUntil(() -> lines(line) != null && lines(line).size() == 2));
        assertTrue(((LyricView) activity.findViewById(R.id.lyric_view)).isShown());
        // asked matches by prefix, so this checks that no lyrics request of any kind went out.
        assertFalse(asked("GET service.example/2/music/lyrics"));
        // The start checked for a newer pack; the next start waits for the check's interval.
        assertTrue(StartApp.idleUntil(() -> asked("GET config.example/getAppConfig?resourcesKey=lyricsCheck")));
        app.pause().stop().destroy();
        // The requests are cleared so only what the second launch sends counts; the flags are not
        // reset between the two launches, so the second start sees the first one's check.
        OnlineServer.requests.clear();
        app = StartApp.launch(false, null);
        // A long idle with no check shows that the interval holds, not merely that the check is
        // slow.
        StartApp.idleUntil(() -> false, 50);
        assertFalse(asked("GET config.example/getAppConfig?resourcesKey=lyricsCheck"));
    }

    /** Lyrics found while the screen is off show on the lock screen once it is laid out. */
    @Test
    public void lyricsFoundWhileTheScreenIsOffShowOnTheLockScreen() throws Exception {
        OnlineServer.start();
        imported("Roshni", "Kavya Rao", "City of Lanterns");
        File pack = new File(StoragePaths.peekInstance().getLyricsPredownDir());
        pack.mkdirs();
        FlagStore.writeString("018d1a186d27a59338f0ba329591a8c6", "1.1");
        Files.write(new File(pack, "Roshni-Kavya Rao.lrc").toPath(),
                "[00:01.00]Roshni from the pack\n[00:04.00]second line\n".getBytes(StandardCharsets.UTF_8));
        play();
        // The screen-off broadcast makes the app start the lock screen, whose intent is read from
        // the application's started activities.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        StartApp.idleUntil(() -> false, 1);
        // The lock screen is started while the screen is off: its lookup ends before its first layout.
        ActivityController<LockScreenActivity> lock = Robolectric.buildActivity(LockScreenActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create().start().postCreate(null);
        LyricView lyric = lock.get().findViewById(R.id.lockscreen_single_line_lyric);
        // The lines load while the activity has only been created and started, not resumed, so the
        // view has not been laid out yet.
        assertTrue(StartApp.idleUntil(() -> lines(lyric) != null && lines(lyric).size() == 2));
        // The screen comes on; a frame is drawn.
        lock.resume().visible();
        // resume and visible attach the window, and the draw gives the view its first frame.
        View decor = lock.get().getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        // The result is kept and asserted only after teardown, so a failed wait still destroys the
        // lock screen.
        boolean shown = StartApp.idleUntil(() -> (Integer) ReflectionHelpers.getField(lyric, "loadState") == 2);
        lock.pause().stop().destroy();
        assertTrue(shown);
    }

    @Test
    public void aPackUpdateIsPromptedDownloadedAndUsed() throws Exception {
        OnlineServer.start();
        imported("Lantern Street", "Kavya Rao", "City of Lanterns");
        StoragePaths paths = StoragePaths.peekInstance();
        // Downloads are set to Wi-Fi only; the device is on mobile data.
        SettingsRecord settings = new SettingsRecord();
        settings.setSkinName("handi");
        settings.setDownloadDir(paths.getDownloadDir());
        settings.setMaxTasks(3);
        settings.setWifiOnly(true);
        settings.setCurrentList("local");
        DataStore.create().write("config", "setting", settings);

        app = StartApp.launch(false, null);
        MainActivity activity = app.get();
        String prompt = activity.getString(R.string.upgrade_lyrics_text);
        // With Wi-Fi only set and no Wi-Fi, the update waits for the user: the test looks for a
        // showing dialog with the upgrade prompt among all dialogs shown.
        assertTrue(StartApp.idleUntil(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && StartApp.shownViews(d.getWindow().getDecorView()).toString().contains(prompt))));
        assertTrue(StartApp.idleUntil(() -> asked("GET config.example/getAppConfig?resourcesKey=lyricsCheck")));
        // The pack zip is not requested until the prompt is confirmed.
        assertFalse(asked("GET files.example/s/uae/g/0z/lyric/lyrics.zip"));
        Dialog dialog = ShadowDialog.getShownDialogs().stream()
                .filter(d -> StartApp.shownViews(d.getWindow().getDecorView()).toString().contains(prompt)).findFirst().get();
        // Confirming downloads the zip and unpacks it into the pack folder, where the new song's
        // file appears.
        dialog.findViewById(R.id.shalog_btn_positive).performClick();
        assertTrue(StartApp.idleUntil(() -> new File(paths.getLyricsPredownDir(), "Lantern Street-Kavya Rao.lrc").exists()));
        assertTrue(asked("GET files.example/s/uae/g/0z/lyric/lyrics.zip"));

        // The next lookup reads the new pack.
        activity.findViewById(R.id.all_songs_block).performClick();
        StartApp.idleUntil(() -> false, 10);
        activity.findViewById(R.id.local_btn_playall).performClick();
        LyricView line = activity.findViewById(R.id.single_line_lyric);
        // Three lines from the new pack and no lyrics request show that the lookup read the
        // unpacked file.
        assertTrue(StartApp.idleUntil(() -> lines(line) != null && lines(line).size() == 3));
        assertFalse(asked("GET service.example/2/music/lyrics"));
    }

    @Test
    public void aPackEntryEscapingItsFolderIsRefused() throws Exception {
        OnlineServer.start();
        StoragePaths paths = StoragePaths.peekInstance();
        // An earlier download left a pack whose second entry would land outside the pack's folder
        // (where the updater downloads to: fixed when the process first used it).
        String downloads = ReflectionHelpers.getStaticField(LyricsUpdater.class, "lyricsDir");
        new File(downloads).mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(downloads, "lyrics.zip")))) {
            // The first entry is ordinary; the second climbs to the parent folder with .., which
            // unpacking must not follow.
            for (String name : new String[] {"Roshni-Kavya Rao.lrc", "../escaped.lrc"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write("[00:01.00]a line".getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        app = StartApp.launch(false, null);
        // The update check unpacks it before it downloads the new pack.
        assertTrue(StartApp.idleUntil(() -> new File(paths.getLyricsPredownDir(), "Lantern Street-Kavya Rao.lrc").exists()));
        // Waiting for the new pack's file first makes sure unpacking has finished before the test
        // checks that no escaped.lrc reached the download folder.
        assertFalse(new File(paths.getDownloadDir(), "escaped.lrc").exists());
    }
}
