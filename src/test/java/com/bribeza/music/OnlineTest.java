/*
 * Drives MainActivity under Robolectric through its online features: browsing a chart with paging,
 * searching, downloading and playing a found song, keeping a search across a trip to the
 * background, and matching imported songs against the catalogue. Every test goes through
 * launchOnline, which starts OnlineServer before the activity and waits for the online library
 * entry to show. close undoes the launch, stops the server and clears what outlives a test.
 * OnlineServer.requests, the log of what the server received, is how tests check which requests
 * the app made. Song names are read from list adapters, so assertions also cover rows not yet
 * drawn.
 */
package com.bribeza.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bribeza.base.FlagStore;
import com.bribeza.base.platform.StoragePaths;
import com.bribeza.framework.widget.homepage.SongItemView;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.chart.item.Music;
import com.bribeza.music.model.library.item.AlbumItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.OnlineServer;

/**
 * The online library, search and play, from the home screen with the servers' stand-in up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OnlineTest {
    /**
     * Stays null until launchOnline reaches StartApp.launch, so close skips the lifecycle teardown
     * when a test failed before that point.
     */
    private ActivityController<MainActivity> app;

    @After
    public void close() {
        if (app != null) {
            // The activity is torn down before the server is stopped, so it is gone before its
            // requests can start failing.
            app.pause().stop().destroy();
        }
        StartApp.stopOnline();
        // What stays in the process: the download folder (FlagStore), with the song downloaded
        // here, and the covers in memory. The next test's start picks a folder on its own storage
        // and loads its covers afresh.
        FlagStore.writeString("d629530c649873b5411d51caef3e67a2", "");
        // Covers are cached in the process-wide ImageLoader, so without this a later test could
        // show a cover it never fetched.
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * The server must be up before the launch, because the start asks it for config and the online
     * home only appears once that answer arrives. The assertion fails the test if the library
     * entry never shows.
     */
    private MainActivity launchOnline() throws Exception {
        OnlineServer.start();
        app = StartApp.launch(false, null);
        MainActivity activity = app.get();
        assertTrue(StartApp.idleUntil(() -> activity.findViewById(R.id.music_library).isShown()));
        return activity;
    }
    /** A frame: the device draws the window. */
    private static void draw(MainActivity activity) {
        // The bitmap takes the decor's current size, so the window must already be laid out, or
        // createBitmap gets a zero size and throws.
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Reads only group 0 and casts every child to Music, so a chart list whose first group holds
     * anything else throws here. Because it walks the adapter, it counts every loaded song,
     * including rows scrolled off screen.
     */
    private static List<String> chartSongs(ExpandableListView list) {
        List<String> names = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getChildrenCount(0); i++) {
            names.add(((Music) adapter.getChild(0, i)).getSongName());
        }
        return names;
    }

    /**
     * Makes the connectivity service report a connected Wi-Fi network. Both tests that need it
     * call it before launchOnline, so the app sees Wi-Fi from its start.
     */
    private static void wifi() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void theLibraryShowsAChartsSongsAndLoadsTheNextPage() throws Exception {
        wifi();
        MainActivity activity = launchOnline();
        // On Wi-Fi the charts are fetched two minutes after the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        // The long wait is for the chart to arrive in the home data model, after the clock has
        // been moved past the two-minute mark.
        assertTrue(StartApp.idleUntil(() -> activity.getDelegate().logStack().getHomeDataModel()
                .findMusicList("Monthly Top-Songs") != null, 600));
        activity.findViewById(R.id.music_library).performClick();
        // The condition never holds, so this only waits a fixed stretch for the library page to
        // open.
        StartApp.idleUntil(() -> false, 10);
        View library = activity.getDelegate().getViewHolder().getHotMusicFragment().getView();
        StartApp.find(library, "Top").performClick();
        StartApp.idleUntil(() -> false, 5);
        View card = StartApp.find(library, "Monthly Top-Songs");
        // Climbs from the matched title text to the chart card's root, which is the view that
        // takes the click. If no ancestor has that id, getParent eventually returns a parent that
        // is not a View and the cast throws.
        while (card.getId() != R.id.popular_chart_item_wholeview) {
            card = (View) card.getParent();
        }
        card.performClick();
        StartApp.idleUntil(() -> false, 10);
        ExpandableListView list = activity.findViewById(R.id.music_list_view);
        List<String> songs = chartSongs(list);
        // The first page holds 20 songs, matching the _size=20 the page-2 request is checked for
        // below.
        assertEquals(20, songs.size());
        assertEquals(Arrays.asList("Baarish Ki Chitthi", "Roshni", "Lantern Street"), songs.subList(0, 3));

        // Scrolled to its end, the list asks for page 2 and adds the chart's last two songs.
        list.setSelection(list.getCount() - 1);
        StartApp.idleUntil(() -> false, 3);
        draw(activity);
        // 22 is the first page's 20 songs plus the 2 that page 2 adds.
        assertTrue(StartApp.idleUntil(() -> chartSongs(list).size() == 22));
        assertEquals(Arrays.asList("Paper Boats", "Aandhi Aayi"), chartSongs(list).subList(20, 22));
        // The request must end with exactly these paging parameters in this order, so a reordered
        // query string fails the assertion.
        assertTrue(OnlineServer.requests.stream().anyMatch(request -> request.contains("month_song_rank?")
                && request.endsWith("&_page=2&_size=20")));
    }

    /**
     * Opens search, types the keyword and fires the keyboard's search action. It returns without
     * waiting, so each caller waits for the results or requests itself.
     */
    private static void search(MainActivity activity, String keyword) throws Exception {
        activity.findViewById(R.id.main_search_btn).performClick();
        StartApp.idleUntil(() -> false, 5);
        EditText box = activity.findViewById(R.id.search_edit);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * The result adapter may hold other kinds of items, and only Music entries are collected, in
     * adapter order.
     */
    private static List<String> foundSongs(MainActivity activity) {
        List<String> names = new ArrayList<>();
        View results = activity.getDelegate().getViewHolder().getSearchFragment().getView();
        ListAdapter songs = ((ListView) results.findViewById(R.id.result_listview)).getAdapter();
        for (int i = 0; i < songs.getCount(); i++) {
            if (songs.getItem(i) instanceof Music) {
                names.add(((Music) songs.getItem(i)).getSongName());
            }
        }
        return names;
    }

    @Test
    public void aSearchFindsTheMatchingSongsAndNoOthers() throws Exception {
        MainActivity activity = launchOnline();
        search(activity, "Arjun Mehra");
        assertTrue(StartApp.idleUntil(() -> !foundSongs(activity).isEmpty()));
        // Compares the whole list, so an extra or reordered song fails, not just a missing one.
        assertEquals(Arrays.asList("Baarish Ki Chitthi", "Bheegi Raat", "Paper Boats"), foundSongs(activity));
    }

    /** Back from the background, a search opened for an artist does not search that artist again. */
    @Test
    public void aSearchBackFromTheBackgroundKeepsTheLastKeyword() throws Exception {
        // A local song is needed so play-all has something to play and the player has an artist
        // row to tap.
        LocalLibraryTest.addSong("roshni.mp3", "Roshni", "Kavya Rao", "City of Lanterns");
        MainActivity activity = launchOnline();
        activity.findViewById(R.id.all_songs_block).performClick();
        StartApp.idleUntil(() -> false, 10);
        activity.findViewById(R.id.local_btn_playall).performClick();
        StartApp.idleUntil(() -> false, 10);
        activity.findViewById(R.id.mini_controll_bar).performClick();
        StartApp.idleUntil(() -> false, 10);
        // The player's artist row opens the search for that artist; then the user searches another.
        ((View) StartApp.find(activity.findViewById(R.id.player_detail_like_list), "Kavya Rao").getParent()).performClick();
        StartApp.idleUntil(() -> false, 10);
        search(activity, "Arjun Mehra");
        assertTrue(StartApp.idleUntil(() -> OnlineServer.requests.stream().anyMatch(r -> r.contains("keyword=Arjun%20Mehra"))));
        // Only requests made after this count are checked, because the first search for the artist
        // is expected.
        int asked = OnlineServer.requests.size();
        // The user leaves the app and comes back to it.
        app.pause().stop().restart().resume();
        StartApp.idleUntil(() -> false, 10);
        // Only a new combo search for the earlier artist fails this; other requests made on resume
        // are allowed.
        assertFalse("the artist is searched again", OnlineServer.requests.subList(asked, OnlineServer.requests.size()).stream()
                .anyMatch(r -> r.contains("/combo/search") && r.contains("keyword=Kavya%20Rao")));
    }

    @Test
    public void anOnlineSongPlaysWithAlbumsItMayGoWith() throws Exception {
        MainActivity activity = launchOnline();
        // The device's storage: a mounted card with room for downloads.
        String folder = StoragePaths.peekInstance().getDownloadDir();
        new File(folder).mkdirs();
        // Reports 100000 blocks in total, 50000 of them free and available, so the download check
        // finds room on the folder.
        ShadowStatFs.registerStats(folder, 100000, 50000, 50000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        search(activity, "Roshni");
        assertTrue(StartApp.idleUntil(() -> StartApp.find(activity.getWindow().getDecorView(), "Kavya Rao") != null));
        // Three parents up from the artist text is the SongItemView, and its first child is the
        // row tapped below; a different layout nesting makes the cast throw.
        View row = ((SongItemView) StartApp.find(activity.getWindow().getDecorView(), "Kavya Rao").getParent().getParent().getParent())
                .getChildAt(0);
        // The first tap downloads the song, the next plays it from the downloaded file.
        row.performClick();
        // The downloaded file is named title, a hyphen, then artist, inside the download folder.
        File song = new File(folder, "Roshni-Kavya Rao.mp3");
        // Waits until the file reaches 500000 bytes, the full size the test expects, so the second
        // tap finds a finished download.
        assertTrue(StartApp.idleUntil(() -> song.length() == 500000));
        StartApp.idleUntil(() -> false, 10);
        row.performClick();
        assertTrue(StartApp.idleUntil(() -> activity.getDelegate().getCurrentSong() != null));
        // The current song's path is the downloaded file, which shows the second tap plays locally
        // and does not stream.
        assertEquals(song.getPath(), activity.getDelegate().getCurrentSong().getFilepath());
        assertTrue(activity.getDelegate().logStack().getMusicModel().getPlayback().isPlaying());
        // The player suggests the other albums in the song's language.
        activity.findViewById(R.id.mini_controll_bar).performClick();
        // Waits for the first suggested album, then expects the second to be on screen as well.
        assertTrue(StartApp.idleUntil(() -> StartApp.find(activity.findViewById(R.id.player_view), "Gabbar Is Back") != null));
        assertNotNull(StartApp.find(activity.findViewById(R.id.player_view), "Monsoon Letters"));
    }

    @Test
    public void importedSongsGetTheirInfoAndHqCoverFromTheCatalogue() throws Exception {
        // addSong returns the created file, whose path is the key the DAO looks songs up by.
        File salt = LocalLibraryTest.addSong("salt.mp3", "Salt Wind", "Blue Harbour", "Salt and Harbour");
        File roshni = LocalLibraryTest.addSong("roshni.mp3", "Roshni", "Kavya Rao", "City of Lanterns");
        wifi();
        MainActivity activity = launchOnline();
        // On Wi-Fi each imported song is matched in the catalogue, one after the other.
        assertTrue(StartApp.idleUntil(() -> "s09".equals(MusicDao.findSongByPath(salt.getPath()).getOnlineMusicId())
                && "s05".equals(MusicDao.findSongByPath(roshni.getPath()).getOnlineMusicId())));
        // The match also sets the song's album: its web id and its HQ cover URL.
        AlbumItem album = MusicDao.findSongByPath(salt.getPath()).getAlbumItem();
        assertEquals("a4", album.webId);
        assertEquals("http://img.musicapp.example/img/album/a4_480.jpg", album.coverHqUrl);
        // The player shows the song with its HQ cover, fetched to the album's cover path.
        activity.findViewById(R.id.all_songs_block).performClick();
        StartApp.idleUntil(() -> false, 10);
        activity.findViewById(R.id.local_btn_playall).performClick();
        StartApp.idleUntil(() -> false, 10);
        activity.findViewById(R.id.mini_controll_bar).performClick();
        // The cover path is taken from whichever song play-all made current, so either imported
        // song will do.
        File cover = new File(MusicDao.findSongByPath(activity.getDelegate().getCurrentSong().getFilepath()).getAlbumItem().coverHqPath);
        // A non-empty file at the album's cover path shows the HQ cover was fetched there.
        assertTrue(StartApp.idleUntil(() -> cover.length() > 0));
    }
}
