/*
 * Builds PlaybackService with Robolectric, lets bindService hand back its binder, and drives
 * playback through the PlaybackClient that MusicModel.onStart creates. Each test queues songs made
 * by song, which gives ShadowMediaPlayer a length and MusicDao a row. It then advances the main
 * looper with idle so that completions, fades and broadcasts run. bindPlayer clears animations,
 * binds and fixes the play mode. unbindPlayer tears down any lock screen before stopping the
 * model, then clears animations again.
 */
package com.bribeza.music.service.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.bribeza.music.database.MusicDao;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.MusicModel;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.view.lockscreen.LockScreenActivity;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's player (MusicModel's PlaybackClient) bound to PlaybackService, as the screens drive it.
 * The host's part: Robolectric creates the service and hands its binder to bindService, and
 * ShadowMediaPlayer is told each file's length.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    private Application app;
    private PlaybackService service;
    private MusicModel model;
    private PlaybackClient player;
    private ActivityController<LockScreenActivity> lockScreen;

    /**
     * Robolectric empties the main looper between tests while NineOldAndroids keeps its running
     * animations in statics: one left over (a fade, a shimmer) would keep the fades from running.
     */
    @Before
    public void bindPlayer() {
        ValueAnimator.clearAllAnimations();
        app = RuntimeEnvironment.getApplication();
        // The service is created before binding so that its own onBind result can be registered as
        // the binder for its component; bindService then connects to this very instance.
        service = Robolectric.buildService(PlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlaybackService.class), service.onBind(null));
        model = new MusicModel();
        model.onStart();
        player = model.getPlayback();
        // Runs the main looper so the bind connection reaches the player before it is used.
        idle(0);
        player.setPlayMode(3); // in list order, whatever mode an earlier test left stored
    }

    @After
    public void unbindPlayer() {
        // Only the lock-screen test builds this; the activity is paused, stopped and destroyed
        // before model.onStop.
        if (lockScreen != null) {
            lockScreen.pause().stop().destroy();
        }
        model.onStop();
        ValueAnimator.clearAllAnimations();
    }

    /**
     * ShadowMediaPlayer reports this length in milliseconds as the song's duration, so advancing
     * the clock past it ends the song; no file is written at the path.
     */
    private MusicItem song(String title, int lengthMs) {
        String path = new File(app.getFilesDir(), title + ".mp3").getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(lengthMs, 0));
        MusicItem item = new MusicItem();
        item.setTitle(title);
        item.setArtist("artist");
        item.setFilepath(path);
        MusicDao.insertSong(item);
        return item;
    }

    /**
     * idleFor advances the looper clock by ms and runs what comes due, then idle runs whatever
     * those tasks posted for now; idle(0) only flushes pending work.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String current() {
        return player.getCurrentSong().getTitle();
    }

    /** The song is the current one and its file has been opened and started anew. */
    private void assertJustStarted(String title) {
        assertEquals(title, current());
        int position = player.getIndicator();
        // A position below 1000 ms shows the file began again from its start instead of keeping
        // the earlier song's place.
        assertTrue(player.isPlaying() && position >= 0 && position < 1000);
    }

    @Test
    public void playsAQueuedSongAndNextPreviousSeekAndPauseActOnIt() {
        player.play(0, new ArrayList(Arrays.asList(song("a", 60000), song("b", 60000),
                song("c", 60000))));
        idle(0);
        assertTrue(player.isPlaying());
        assertEquals("a", current());

        player.seekTo(30000);
        idle(0);
        int position = player.getIndicator();
        // After seeking to 30000, the position must lie within the first second after it.
        assertTrue(position >= 30000 && position < 31000);

        player.playbackBinder.next();
        idle(1000);
        assertJustStarted("b");
        player.playbackBinder.previous();
        idle(1000);
        assertJustStarted("a");

        player.pause();
        // The position is read once the pause has settled, then 3 s more of clock pass; an
        // unchanged value shows nothing keeps advancing.
        idle(1500);
        assertFalse(player.isPlaying());
        position = player.getIndicator();
        idle(3000);
        assertEquals(position, player.getIndicator());
    }

    @Test
    public void repeatOneReplaysTheSongAndListLoopGoesOnAndWraps() {
        // In play mode 2 with 2000 ms songs, 2500 ms carries past the end of a, which starts again
        // instead of moving on to b.
        player.setPlayMode(2);
        player.play(0, new ArrayList(Arrays.asList(song("a", 2000), song("b", 2000))));
        idle(2500);
        assertEquals("a", current());
        assertTrue(player.isPlaying());

        player.setPlayMode(3);
        // Back in mode 3, each further 2500 ms ends the current 2000 ms song: a goes on to b, then
        // b wraps round to a at the list's end.
        idle(2500);
        assertEquals("b", current());
        idle(2500);
        assertEquals("a", current());
    }

    @Test
    public void shuffleKeepsTheCurrentSongPlayingAtItsPlaceInTheShuffledList() {
        ArrayList songs = new ArrayList(Arrays.asList(song("a", 60000), song("b", 60000),
                song("c", 60000), song("d", 60000)));
        player.play(2, songs);
        idle(0);

        player.setPlayMode(1);
        // Switching to mode 1 reorders the service's list, while the current song stays c, found
        // at the index that getRepeatMode returns; the client's playQueue keeps the order it was
        // given.
        ArrayList shuffled = player.playbackBinder.getPlaylist();
        assertEquals(4, shuffled.size());
        assertTrue(shuffled.containsAll(songs));
        assertEquals("c", ((MusicItem) shuffled.get(player.playbackBinder.getRepeatMode())).getTitle());
        assertEquals("c", current());
        assertEquals(songs, player.playQueue.getItems());
    }

    @Test
    public void aMediaButtonReachesTheService() {
        player.play(0, new ArrayList(Arrays.asList(song("a", 60000), song("b", 60000))));
        idle(0);

        // The intent is addressed straight to RemoteControlEventReceiver with a key-down of the
        // next key; only this one event is sent, no key-up.
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(app, RemoteControlEventReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT,
                        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        app.sendBroadcast(button);
        idle(1000);
        assertJustStarted("b");
    }

    @Test
    public void theScreenGoingOffShowsTheLockScreenWhoseButtonsDriveTheService() {
        player.play(0, new ArrayList(Arrays.asList(song("a", 60000), song("b", 60000),
                song("c", 60000))));
        idle(0);

        // The screen-off broadcast makes the app start LockScreenActivity; that started intent is
        // used to build the activity, whose title and buttons then show and drive the same bound
        // service.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), shown.getComponent().getClassName());
        lockScreen = Robolectric.buildActivity(LockScreenActivity.class, shown).setup();
        LockScreenActivity lock = lockScreen.get();
        idle(0);
        assertEquals("a", ((TextView) lock.findViewById(R.id.lockscreen_title)).getText().toString());

        lock.findViewById(R.id.lockscreen_next_button).performClick();
        idle(1000);
        assertJustStarted("b");
        assertEquals("b", ((TextView) lock.findViewById(R.id.lockscreen_title)).getText().toString());
        lock.findViewById(R.id.lockscreen_pre_button).performClick();
        idle(1000);
        assertJustStarted("a");
    }

    @Test
    public void playingRunsInTheForegroundUntilTheNotificationsStop() {
        player.play(0, new ArrayList(Arrays.asList(song("a", 60000))));
        idle(0);
        // Starting playback puts the service in the foreground with a notification whose channel
        // must already exist in NotificationManager.
        Notification shown = shadowOf(service).getLastForegroundNotification();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));

        // The INTERNAL_STOP broadcast ends playback and takes the service out of the foreground.
        app.sendBroadcast(new Intent(PlaybackService.INTERNAL_STOP));
        idle(0);
        assertFalse(player.isPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void aSongThatCannotBeOpenedIsSkippedAndDropped() {
        MusicItem missing = song("missing", 60000);
        // Setting this path as the data source throws, so opening fails; within 1000 ms the player
        // moves on to b and the failed song is removed, leaving one entry.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing.getFilepath()),
                new IllegalStateException("no such file"));
        player.play(0, new ArrayList(Arrays.asList(missing, song("b", 60000))));
        idle(1000);
        assertEquals("b", current());
        assertTrue(player.isPlaying());
        assertEquals(1, player.playbackBinder.getPlaylist().size());
    }
}
