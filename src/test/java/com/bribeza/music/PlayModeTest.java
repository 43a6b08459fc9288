/*
 * Checks that a play mode picked with the player's mode button survives destroying the activity
 * and launching it again. The mode lives in the music model's playback, outside any single
 * activity, which is why close sets it back before teardown. InstallTracker is reset after every
 * teardown, both between the test's two launches and in close. idle advances the main looper in
 * small clock steps with short real pauses, so work on other threads can post back between steps.
 */
package com.bribeza.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.bribeza.base.util.InstallTracker;
import com.bribeza.music.gp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The play mode as the user picks it in the player, from the app's start (StartApp.launch).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayModeTest {
    /**
     * Replaced by the second launch mid-test, so close always tears down the latest activity.
     */
    private ActivityController<MainActivity> app;

    @After
    public void close() {
        if (app != null) {
            // The mode is kept for the whole process: later tests start in list order.
            app.get().getDelegate().logStack().getMusicModel().getPlayback().setPlayMode(3);
            app.pause().stop().destroy();
        }
        InstallTracker.reset();
    }

    /**
     * The clock moves in 100 ms steps with a 10 ms real sleep each, and millis is rounded up to a
     * whole step: idle(500) runs 5 steps, idle(250) runs 3.
     */
    private static void idle(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Every song shares one artist and album, so only the title and file name tell them apart.
     */
    private static void addSong(String name) throws Exception {
        LocalLibraryTest.addSong(name + ".mp3", name, "Ann", "First");
    }

    @Test
    public void repeatOneChosenInThePlayerStillRepeatsAfterARestart() throws Exception {
        addSong("One");
        addSong("Two");
        app = StartApp.launch(false, null);
        MainActivity activity = app.get();
        activity.findViewById(R.id.all_songs_block).performClick();
        idle(1000);
        activity.findViewById(R.id.local_btn_playall).performClick();
        idle(1000);
        // Remembered so the test can check that the relaunch resumes and repeats this same song.
        String first = activity.getDelegate().getCurrentSong().getFilepath();
        // In the player the mode button goes loop, shuffle, repeat one.
        activity.findViewById(R.id.mini_controll_bar).performClick();
        idle(1000);
        View mode = activity.findViewById(R.id.player_mode_switch_button);
        // Two taps from the starting mode reach repeat one.
        mode.performClick();
        mode.performClick();
        idle(500);
        // The whole activity is destroyed, so the mode can only come back from state kept outside
        // it.
        app.pause().stop().destroy();
        InstallTracker.reset();

        app = StartApp.launch(false, null);
        activity = app.get();
        // Playing from the mini bar resumes the last song, with no list tap in between.
        activity.findViewById(R.id.mini_play_button).performClick();
        idle(1000);
        assertEquals(first, activity.getDelegate().getCurrentSong().getFilepath());
        // Every song is three minutes long (StartApp): this one ends and starts again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        // After the song's full length plus a second, repeat one keeps the same file playing; loop
        // or shuffle would have moved on.
        assertEquals(first, activity.getDelegate().getCurrentSong().getFilepath());
        assertTrue(activity.getDelegate().logStack().getMusicModel().getPlayback().isPlaying());
    }
}
