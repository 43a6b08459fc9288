/*
 * Drives start-up cases through StartApp.launch and checks the resulting screen, views, toasts,
 * dialogs and playing song. Each test keeps its controller in app, so close can end the activity's
 * lifecycle and drop InstallTracker's cached answer before the next test. idle advances the main
 * looper in 100 ms steps with short real sleeps, so background threads can post back between
 * steps. Songs from LocalLibraryTest.addSong are added before launch so that boot loads them.
 */
package com.bribeza.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.bribeza.base.FlagStore;
import com.bribeza.base.util.InstallTracker;
import com.bribeza.music.controller.GuideController;
import com.bribeza.music.controller.MineController;
import com.bribeza.music.controller.SettingScreen;
import com.bribeza.music.controller.ThemeController;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.playlist.MusicItem;
import com.tool.theme.ThemeManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start as Android runs it (StartApp.launch): boot, splash, home or guide, back, the main
 * menu, and a file opened from another app.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private ActivityController<MainActivity> app;

    @After
    public void close() {
        if (app != null) {
            app.pause().stop().destroy();
        }
        // The install check is cached per process.
        InstallTracker.reset();
    }

    /**
     * Steps of 100 ms, rounded up: idle(100) is one step and idle(150) is two.
     */
    private static void idle(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @Test
    public void launchShowsTheHomeOverviewWithItsCountsAfterTheSplash() throws Exception {
        // Added before launch, so the library counted at boot holds exactly this one song.
        LocalLibraryTest.addSong("one.mp3", "One", "Band", "Album");

        app = StartApp.launch(false, null);
        MainActivity activity = app.get();
        assertNull(activity.findViewById(R.id.splash_container));
        assertTrue(activity.getDelegate().getCurrentScreen() instanceof MineController);
        assertEquals("1 SONG", ((TextView) activity.findViewById(R.id.all_songs_block_num)).getText().toString());
        assertTrue(StartApp.shownViews(activity.getWindow().getDecorView())
                .contains("hp_playlist_item_line1 \"Favorites\""));
        // The overview's titles take the current theme's text colour (assets/themes), opaque.
        int textColor = ((TextView) activity.findViewById(R.id.downloading_block_title)).getCurrentTextColor();
        // The colour is read from the current theme rather than fixed, so the check holds for
        // whichever theme is current.
        assertEquals(ThemeManager.getInstance().getCurrentTheme().getColor(-287481144), textColor);
        assertEquals(0xFF, Color.alpha(textColor));
    }

    @Test
    public void aFirstInstallStartsWithTheGuide() throws Exception {
        // A channel whose home page is online (not the Google Play one) shows the guide.
        String channel = "f16ddc87009fe1bea2ed8f7ff8446023";
        // The finally block writes the previous channel back, since the value would otherwise
        // reach later tests in the same process.
        FlagStore.writeString(channel, "official");
        try {
            app = StartApp.launch(true, null);
            assertTrue(app.get().getDelegate().getCurrentScreen() instanceof GuideController);
            assertTrue(app.get().getDelegate().getViewHolder().guideFragment.isResumed());
        } finally {
            // FlagStore keeps its store for the whole process.
            FlagStore.writeString(channel, "gp");
        }
    }

    @Test
    public void theLaunchAfterAFirstInstallIsNoUpgrade() throws Exception {
        // The first launch is fully closed and its cached install answer dropped before the second
        // one starts.
        StartApp.launch(true, null).pause().stop().destroy();
        InstallTracker.reset();
        app = StartApp.launch(true, null);
        assertTrue(app.get().getDelegate().getCurrentScreen() instanceof MineController);
        // No "new version" dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backTwiceAtHomeFinishes() throws Exception {
        app = StartApp.launch(false, null);
        MainActivity activity = app.get();
        activity.onBackPressed();
        // One 100 ms step lets the exit toast be posted before it is read.
        idle(100);
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message);
        assertEquals(activity.getString(R.string.exit_notice), toast.getText().toString());
        assertFalse(activity.isFinishing());
        // The second press comes about 600 ms of looper time after the first.
        idle(500);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * performItemClick needs no row view here. The following 1 s idle lets the chosen screen, or
     * the finish, take effect.
     */
    private static void chooseFromMenu(MainActivity activity, int position) throws Exception {
        activity.findViewById(R.id.btn_menu).performClick();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.items);
        items.performItemClick(null, position, position);
        idle(1000);
    }

    @Test
    public void theMainMenuSharesOpensThemesAndSettingsAndExits() throws Exception {
        app = StartApp.launch(false, null);
        MainActivity activity = app.get();
        chooseFromMenu(activity, 0);
        // The first menu item starts an activity from another package instead of changing the
        // screen.
        assertEquals(com.renvania.MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        chooseFromMenu(activity, 1);
        assertTrue(activity.getDelegate().getCurrentScreen() instanceof ThemeController);
        assertTrue(activity.getDelegate().getViewHolder().getThemeFragment().isResumed());
        // The screen and its fragment leave together.
        activity.onBackPressed();
        idle(1000);
        assertTrue(activity.getDelegate().getCurrentScreen() instanceof MineController);
        // Passes when the fragment is null or no longer added.
        assertFalse(activity.getDelegate().getViewHolder().getThemeFragment() != null
                && activity.getDelegate().getViewHolder().getThemeFragment().isAdded());

        chooseFromMenu(activity, 2);
        assertTrue(activity.getDelegate().getCurrentScreen() instanceof SettingScreen);
        // Each row's background is the theme's pressed-state drawable.
        assertTrue(activity.findViewById(R.id.check_for_update).getBackground() instanceof StateListDrawable);
        activity.onBackPressed();
        idle(1000);

        chooseFromMenu(activity, 3);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAudioFileFromAnotherAppIsQueuedAndPlayed() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Tune.mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 200000 zero bytes. launchIntent's media player gives any source three minutes, so
            // the content need not be real audio.
            out.write(new byte[200000]);
        }
        assertEquals(file.getAbsolutePath(), openFromAnotherApp(Uri.fromFile(file)).getFilepath());
    }

    @Test
    public void aContentUriFromAnotherAppPlaysTheFileTheResolverNames() throws Exception {
        File two = LocalLibraryTest.addSong("two.mp3", "Two", "Band", "Album");
        // The media store's one row.
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1);
        assertEquals(two.getAbsolutePath(), openFromAnotherApp(uri).getFilepath());
    }

    /** The song playing after a VIEW start with the uri; it is in the "local" queue. */
    private MusicItem openFromAnotherApp(Uri uri) throws Exception {
        app = StartApp.launch(false, uri);
        // Waits at most 50 × 100 ms for a song to become current.
        for (int i = 0; i < 50 && app.get().getDelegate().getCurrentSong() == null; i++) {
            idle(100);
        }
        MusicItem playing = app.get().getDelegate().getCurrentSong();
        // The song has to be in the "local" queue, not merely playing.
        assertTrue(app.get().getDelegate().logStack().getMusicModel().getQueue("local").getItems().contains(playing));
        return playing;
    }
}
