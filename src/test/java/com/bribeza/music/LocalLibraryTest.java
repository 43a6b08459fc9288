/*
 * Drives MainActivity's local library through StartApp. Tagged MP3 files are written to the
 * storage's Music folder and scanned into the media store before launch. Screens are fetched as
 * fragments by tag and read through the shown line1 views, and rows are tapped by climbing from a
 * text view to its clickable ancestor. Reflection reaches Robolectric's SystemUi for the
 * navigation bar and FolderMonitor's private observers to deliver file events. close() destroys
 * the activity and resets InstallTracker and the navigation bar, so one test's settings do not
 * carry into the next.
 */
package com.bribeza.music;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Rect;
import android.os.Environment;
import android.os.FileObserver;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bribeza.base.util.InstallTracker;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.library.FolderMonitor;
import com.bribeza.music.view.mine.AllSongsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The local library from MainActivity, with Alpha and Beta by Ann (album First) and Gamma by Bob
 * (album Second) on the storage and in the media store (the stand-in): import, lists, details,
 * scan, folder monitor, playlists, delete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class LocalLibraryTest {
    private ActivityController<MainActivity> app;
    private MainActivity activity;

    @After
    public void close() {
        // Null if the test failed before launch.
        if (app != null) {
            app.pause().stop().destroy();
        }
        InstallTracker.reset();
        // Put back because one test sets a three-button bar, which would otherwise carry over.
        navigationBar("NO_NAVIGATION_BAR");
    }

    /**
     * Android's part: the device's navigation bar (Robolectric's SystemUi, not public yet, has none
     * unless told). With three buttons on a small phone turned to landscape it sits left of the
     * window's content, so the app's screens are offset in the window.
     */
    private static void navigationBar(String behavior) {
        ClassLoader loader = LocalLibraryTest.class.getClassLoader();
        // Loaded by name with reflection, since the class is not public.
        Class<?> systemUi = ReflectionHelpers.loadClass(loader, "org.robolectric.shadows.SystemUi");
        // Gets the default display's SystemUi and sets its behavior to the value held in the
        // SystemUi static field named by behavior, passed as a NavigationBarBehavior.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callStaticMethod(systemUi, "systemUiForDefaultDisplay"),
                "setNavigationBarBehavior", ClassParameter.from(ReflectionHelpers.loadClass(loader,
                        "org.robolectric.shadows.SystemUi$NavigationBarBehavior"), ReflectionHelpers.getStaticField(systemUi, behavior)));
    }

    /**
     * Writes an MP3 of silence (361 frames, 150 kB, the least the app lists) with an ID3v1 tag;
     * the device reads its tags.
     */
    static File writeSong(File dir, String fileName, String title, String artist, String album) throws Exception {
        File file = new File(dir, fileName);
        // Every frame is this same 417-byte array, with only its first three bytes set.
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        // The 128-byte tag: "TAG" at 0, then title, artist and album at 3, 33 and 63, each cut to
        // 30 bytes and left zero-padded.
        byte[] tag = new byte[128];
        String[] fields = {"TAG", title, artist, album};
        for (int i = 0; i < 4; i++) {
            byte[] text = fields[i].getBytes("ISO-8859-1");
            // For i = 2 (artist) the offset is 3 + 30 × 1 = 33.
            System.arraycopy(text, 0, tag, i == 0 ? 0 : 3 + 30 * (i - 1), Math.min(text.length, 30));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 361 × 417 = 150537 bytes of frames, plus the 128-byte tag, gives 150665 bytes.
            for (int i = 0; i < 361; i++) {
                out.write(frame);
            }
            out.write(tag);
        }
        StartApp.tags(file);
        return file;
    }

    /** A song in the storage's Music folder, scanned into the media store. */
    static File addSong(String fileName, String title, String artist, String album) throws Exception {
        File file = writeSong(StartApp.storageMusic(), fileName, title, artist, album);
        // Scanned so that the media store has the song before the app imports it.
        StartApp.scan(file);
        return file;
    }

    private File start() throws Exception {
        // Three songs across two albums; a.mp3 is returned for the tests that delete it.
        File alpha = addSong("a.mp3", "Alpha", "Ann", "First");
        addSong("b.mp3", "Beta", "Ann", "First");
        addSong("c.mp3", "Gamma", "Bob", "Second");
        app = StartApp.launch(false, null);
        activity = app.get();
        return alpha;
    }

    private View screen(String tag) {
        // Fails with a NullPointerException if no fragment has that tag.
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The titles of the rows on screen under the view, in order. */
    private static List<String> titles(View view) {
        List<String> titles = new ArrayList<>();
        // Counts a line1 view only when it is shown and has a visible rectangle, so off-screen
        // rows are skipped; the depth-first walk gives layout order.
        if (view.getId() == R.id.line1 && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            titles.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            titles.addAll(titles(((ViewGroup) view).getChildAt(i)));
        }
        return titles;
    }

    /** Taps the shown text (its clickable row or tab), then lets the app settle. */
    private static void tap(View root, String text) throws Exception {
        View view = StartApp.find(root, text);
        // Climbs to the first clickable ancestor, which for a tab label or a row text is its tab
        // or row.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        StartApp.settle();
    }

    /** Taps the view with the id in the list row that shows the text: its arrow, or a drawer button. */
    private static void tapInRow(View root, String text, int id) throws Exception {
        View row = StartApp.find(root, text);
        // Climbs until the ancestor holds the id, which for these lists is the row itself.
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(id).performClick();
        StartApp.settle();
    }

    /**
     * Android's part: the file-closed event in the watched Music folder, which Robolectric's
     * FileObserver never reports.
     */
    private static void fileClosed(File song) {
        // Reads FolderMonitor's private observer list, and sends the close-write event only to the
        // observer whose path is the Music folder, with the file's bare name.
        for (Object observer : (List) ReflectionHelpers.getField(FolderMonitor.getInstance(), "folderObservers")) {
            if (StartApp.storageMusic().getPath().equals(ReflectionHelpers.getField(observer, "path"))) {
                ((FileObserver) observer).onEvent(FileObserver.CLOSE_WRITE, song.getName());
            }
        }
    }

    private View openAllSongs() throws Exception {
        activity.findViewById(R.id.all_songs_block).performClick();
        StartApp.settle();
        return screen("allsongs");
    }

    @Test
    public void theImportFillsTheListsAndTheHomeCounts() throws Exception {
        start();
        // The home screen's two counts differ in case: uppercase for all songs, lowercase for
        // newly added.
        assertEquals("3 SONGS", text(R.id.all_songs_block_num));
        assertEquals("3 songs", text(R.id.newadd_block_num));
        View all = openAllSongs();
        // The songs tab lists the three titles in order.
        assertEquals(asList("Alpha", "Beta", "Gamma"), titles(all));
        // Each tab's rows, in the page the pager builds beside the shown one.
        String[][] tabs = {{"Album", "First", "Second"}, {"Artist", "Ann", "Bob"}, {"Folder", "Music"}};
        for (String[] tab : tabs) {
            // After a tab is tapped, its rows must appear in the shown views.
            tap(all, tab[0]);
            for (int i = 1; i < tab.length; i++) {
                assertTrue(tab[i], StartApp.shownViews(all).contains("line1 \"" + tab[i] + "\""));
            }
        }
    }

    @Test
    public void anAlbumsDetailListsItsSongs() throws Exception {
        start();
        View all = openAllSongs();
        tap(all, "Album");
        tap(all, "First");
        // The detail screen lists only the album's two songs.
        assertEquals(asList("Alpha", "Beta"), titles(screen("detail")));
    }

    /**
     * A right drag from the tabs pager's left edge, beside the navigation bar, turns the pager back a
     * page and does not swipe the screen away.
     */
    @Test
    @Config(qualifiers = "w533dp-h320dp-land")
    public void aRightDragOnAPagerPastItsFirstTabTurnsItBackAndKeepsTheScreen() throws Exception {
        // Set before launch, so the window is laid out with the bar to the left of the content.
        navigationBar("THREE_BUTTON_NAVIGATION");
        start();
        View all = openAllSongs();
        tap(all, "Album");
        ViewPager pager = ((AllSongsFragment) activity.getSupportFragmentManager().findFragmentByTag("allsongs")).getViewPager();
        // Tapping Album leaves the pager on item 1, so a page to its left remains.
        assertEquals(1, pager.getCurrentItem());
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        View window = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        // 8 px inside the pager's left edge, in window coordinates, at half its height.
        float x = at[0] + 8, y = at[1] + pager.getHeight() / 2;
        // One down, ten moves of 30 px every 20 ms, and an up at +300 px after 220 ms: a fast
        // rightward drag through the window.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x + 30 * i, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x + 300, y, 0));
        StartApp.settle();
        // The pager turned back to item 0 while the all-songs screen stayed shown.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(all.isShown());
    }

    @Test
    public void localSearchFindsByTitleAndNotByAMissingWord() throws Exception {
        start();
        openAllSongs().findViewById(R.id.btn_local_menu).performClick();
        StartApp.settle();
        View search = screen("local_search_fragment");
        ((EditText) search.findViewById(R.id.search_edit)).setText("amm");
        StartApp.settle();
        assertEquals(asList("Gamma"), titles(search));
        ((EditText) search.findViewById(R.id.search_edit)).setText("Delta");
        StartApp.settle();
        assertEquals(asList(), titles(search));
    }

    @Test
    public void aPlayCountsInRecentlyPlayed() throws Exception {
        start();
        View home = activity.getWindow().getDecorView();
        // Plays Beta from the newly added list, then goes back home to read the recently played
        // count.
        activity.findViewById(R.id.newadd_block).performClick();
        StartApp.settle();
        tap(home, "Beta");
        activity.onBackPressed();
        StartApp.settle();
        List<String> shown = StartApp.shownViews(home);
        // The count is the shown view right after the "Recently played" title.
        assertEquals("hp_playlist_item_line2 \"1 song\"", shown.get(shown.indexOf("hp_playlist_item_line1 \"Recently played\"") + 1));
    }

    @Test
    public void theScanScreenAddsANewFile() throws Exception {
        start();
        // A folder outside Music, so only the scan screen finds the new file.
        File podcasts = new File(Environment.getExternalStorageDirectory(), "Podcasts");
        podcasts.mkdirs();
        File delta = writeSong(podcasts, "d.mp3", "Delta", "Dan", "Third");
        activity.findViewById(R.id.btn_menu).performClick();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.items);
        // Position 4 of the menu popup opens the scan screen.
        items.performItemClick(null, 4, 4);
        StartApp.settle();
        View scan = screen("scan");
        tap(scan, activity.getString(R.string.start_scan));
        // Starting and then finishing the scan saves the new file to the database.
        tap(scan, activity.getString(R.string.finish));
        assertEquals("Delta", MusicDao.findSongByPath(delta.getAbsolutePath()).getTitle());
        assertEquals("4 SONGS", text(R.id.all_songs_block_num));
    }

    @Test
    public void aSongWrittenInAWatchedFolderJoinsTheLibrary() throws Exception {
        start();
        // Written without a media scan, so only the folder monitor can add it.
        File epsilon = writeSong(StartApp.storageMusic(), "e.mp3", "Epsilon", "Eve", "Fifth");
        // The close-write event that Robolectric never fires on its own.
        fileClosed(epsilon);
        StartApp.settle();
        assertEquals("Epsilon", MusicDao.findSongByPath(epsilon.getAbsolutePath()).getTitle());
        assertEquals("4 SONGS", text(R.id.all_songs_block_num));
    }

    /** A folder gone from the storage at the next start takes only its songs, not a played one in a folder named like it. */
    @Test
    public void aVanishedFolderLeavesTheSongsOfAFolderWhoseNameItBegins() throws Exception {
        File live = new File(StartApp.storageMusic(), "Live");
        // Live2's name begins with Live, the folder that is deleted below.
        File liveTwo = new File(StartApp.storageMusic(), "Live2");
        assertTrue(live.mkdirs() && liveTwo.mkdirs());
        StartApp.scan(writeSong(live, "a.mp3", "Alpha", "Ann", "First"));
        StartApp.scan(writeSong(liveTwo, "b.mp3", "Beta", "Ann", "First"));
        app = StartApp.launch(false, null);
        activity = app.get();
        activity.findViewById(R.id.newadd_block).performClick();
        StartApp.settle();
        // Plays Beta from Live2, so it enters recently played.
        tap(activity.getWindow().getDecorView(), "Beta");
        app.pause().stop().destroy();
        // Deletes Live with its only song while the app is down.
        assertTrue(new File(live, "a.mp3").delete() && live.delete());
        app = StartApp.launch(false, null);
        activity = app.get();
        // At the next launch, only Live's song has left the library.
        assertEquals("1 SONG", text(R.id.all_songs_block_num));
        List<String> shown = StartApp.shownViews(activity.getWindow().getDecorView());
        // The played song in Live2 is still counted in recently played.
        assertEquals("hp_playlist_item_line2 \"1 song\"", shown.get(shown.indexOf("hp_playlist_item_line1 \"Recently played\"") + 1));
    }

    @Test
    public void aPlaylistsAddAndRemoveAct() throws Exception {
        start();
        // Creates a playlist named Road through the name dialog.
        activity.findViewById(R.id.hp_playlist_right_btn).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.shalog_edittext)).setText("Road");
        ShadowDialog.getLatestDialog().findViewById(R.id.shalog_btn_positive).performClick();
        StartApp.settle();
        tap(activity.getWindow().getDecorView(), "Road");
        screen("local_playlist").findViewById(R.id.btn_local_menu).performClick();
        StartApp.settle();
        View add = screen("song_manage");
        // Selects Alpha and Gamma, and then adds them to the playlist.
        tap(add, "Alpha");
        tap(add, "Gamma");
        add.findViewById(R.id.manage_add_to_container).performClick();
        activity.onBackPressed();
        StartApp.settle();
        View playlist = screen("local_playlist");
        assertEquals(asList("Alpha", "Gamma"), titles(playlist));
        // The arrow opens the row's drawer, whose button removes Alpha from the playlist.
        tapInRow(playlist, "Alpha", R.id.arrow);
        tapInRow(playlist, "Alpha", R.id.favorite_drawer_btn_remove_fav);
        activity.onBackPressed();
        StartApp.settle();
        tap(activity.getWindow().getDecorView(), "Road");
        // Reopening Road shows only Gamma.
        assertEquals(asList("Gamma"), titles(screen("local_playlist")));
    }

    private void assertGone(File song) {
        assertFalse(song.exists());
        // Gone from the storage, from the app's database, and from the media store, where no row
        // has its path.
        assertNull(MusicDao.findSongByPath(song.getAbsolutePath()));
        Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Audio.Media.DATA + "=?", new String[]{song.getAbsolutePath()}, null);
        assertEquals(0, rows.getCount());
        rows.close();
    }

    @Test
    public void aDeletedSongIsGoneFromTheListsTheDatabaseAndTheStorage() throws Exception {
        File alpha = start();
        View all = openAllSongs();
        // The arrow opens the row's drawer, whose delete button removes the song.
        tapInRow(all, "Alpha", R.id.arrow);
        tapInRow(all, "Alpha", R.id.music_drawer_btn_delete);
        assertEquals(asList("Beta", "Gamma"), titles(all));
        assertGone(alpha);
        activity.onBackPressed();
        StartApp.settle();
        assertEquals("2 SONGS", text(R.id.all_songs_block_num));
    }

    @Test
    public void theManageScreenDeletesTheSelectedSongs() throws Exception {
        File alpha = start();
        // The close button opens the manage screen.
        openAllSongs().findViewById(R.id.close_btn).performClick();
        StartApp.settle();
        View manage = screen("song_manage");
        tap(manage, "Alpha");
        manage.findViewById(R.id.manage_delete_container).performClick();
        // Confirms the delete in the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.shalog_btn_positive).performClick();
        StartApp.settle();
        assertEquals(asList("Beta", "Gamma"), titles(manage));
        assertGone(alpha);
    }

    /** A song tapped on, then off again after the library reloads, is not deleted with the selected ones. */
    @Test
    public void aSongUnselectedAfterALibraryReloadIsNotDeletedWithTheSelection() throws Exception {
        start();
        openAllSongs().findViewById(R.id.close_btn).performClick();
        StartApp.settle();
        View manage = screen("song_manage");
        tap(manage, "Alpha");
        // A song listed before Alpha joins while the screen is open (as in the watched folder case).
        File aaron = writeSong(StartApp.storageMusic(), "0.mp3", "Aaron", "Ann", "First");
        fileClosed(aaron);
        StartApp.settle();
        // Taps Alpha again, after the reload, to unselect it, then selects Beta.
        tap(manage, "Alpha");
        tap(manage, "Beta");
        manage.findViewById(R.id.manage_delete_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shalog_btn_positive).performClick();
        StartApp.settle();
        // Only Beta was deleted; the reloaded Aaron and the unselected Alpha remain.
        assertEquals(asList("Aaron", "Alpha", "Gamma"), titles(manage));
    }
}
