package com.bribeza.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribeza.base.FlagStore;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.InstallTracker;
import com.bribeza.music.controller.BootScreen;
import com.bribeza.music.gp.R;
import com.bribeza.music.service.playback.PlaybackService;
import com.bribeza.music.update.AppUpdater;
import com.bribeza.music.update.LyricsUpdater;
import com.bribeza.remoteconfig.RemoteConfigLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.OnlineServer;

/**
 * The start command (README, "Start"). Robolectric does Android's part: it creates
 * MusicApplication, then MainActivity (create, start, resume, visible), and the main looper runs
 * until boot has settled. The shown views are printed, one a line, and the window is drawn to
 * target/start.png.
 * <p>
 * -Dstart.firstInstall=true starts as a first install (the guide, where the channel's home page is
 * online); otherwise as a returning user.
 * -Dstart.view=FILE starts with a VIEW intent for that audio file, as another app sends it.
 * -Dstart.online=true starts the online servers' stand-in (stubs/server) first, and waits for the
 * remote config it answers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        String view = System.getProperty("start.view");
        boolean online = Boolean.getBoolean("start.online");
        if (online) {
            OnlineServer.start();
        }
        ActivityController<MainActivity> app = launch(Boolean.getBoolean("start.firstInstall"),
                view == null || view.isEmpty() ? null : Uri.fromFile(new File(view)));
        if (online) {
            idleUntil(RemoteConfigLoader::isLoaded);
            idleUntil(() -> false, 10);
            stopOnline();
        }
        View decor = app.get().getWindow().getDecorView();
        for (String line : shownViews(decor)) {
            System.out.println(line);
        }
        // Robolectric draws no frames: a frame's draw stamps the time that view animations (the
        // splash fade) read, so it is stamped here.
        ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime",
                SystemClock.uptimeMillis());
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window drawn to " + png.getAbsolutePath());
    }

    /**
     * Starts the app as the launcher (or, with an audio file's Uri, another app's VIEW intent)
     * would, and runs the main looper until the splash is gone and boot has handed over.
     */
    static ActivityController<MainActivity> launch(boolean firstInstall, Uri view) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        if (!firstInstall) {
            // What a first launch leaves behind (InstallTracker), so this launch is the next one.
            SharedPreferences.Editor prefs = context.getSharedPreferences("install_info_preference", 0).edit();
            prefs.putBoolean("is_new_install", false);
            prefs.putInt("version_code", AppContext.getVersionCode());
            prefs.putString("version_name", "2.0.0.0");
            prefs.putString("build_seq", "201511091830");
            prefs.commit();
        }
        // A new process checks the install afresh; MusicApplication (or an earlier test's
        // application) has cached its answer.
        InstallTracker.reset();
        Intent intent = new Intent(context, MainActivity.class);
        if (view == null) {
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            intent.setAction(Intent.ACTION_VIEW).setDataAndType(view, "audio/*");
        }
        // The audio hardware is Robolectric's: it plays any file for three minutes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // bindService reaches a created service only when told its binder.
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, PlaybackService.class), service.onBind(null));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        controller.create().start().resume().visible();
        Activity activity = controller.get();
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (activity.findViewById(R.id.splash_container) == null
                    && !(controller.get().getDelegate().getCurrentScreen() instanceof BootScreen)) {
                break;
            }
            // Background queues (library load, downloads) run on real threads.
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller;
    }

    /**
     * Runs the main looper, and lets background threads work, until the condition holds: at most
     * steps times 100 ms of looper time, 50 ms of real time each.
     */
    static boolean idleUntil(BooleanSupplier condition, int steps) throws InterruptedException {
        for (int i = 0; i < steps && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        return idleUntil(condition, 100);
    }

    /**
     * Stops the online servers' stand-in and forgets what an online run leaves in the process:
     * the page url remote config stored (FlagStore), that config was read, and the update checks
     * (with the times of the last check and prompt).
     */
    static void stopOnline() {
        OnlineServer.stop();
        FlagStore.writeString("732c871cf97c9d5dd57a54bc3f5657cd", "");
        FlagStore.setLong("fbc8939d0cb70e4cab865641f43589b2", 0);
        FlagStore.setLong("2af2a683ab67d0e6f749e721776787b1", 0);
        ReflectionHelpers.setStaticField(RemoteConfigLoader.class, "loaded", false);
        AppUpdater.reset();
        LyricsUpdater.reset();
    }

    /** The id and text of each shown view that has either, one a line. */
    static List<String> shownViews(View view) {
        List<String> lines = new ArrayList<>();
        collect(view, lines);
        return lines;
    }

    private static void collect(View view, List<String> lines) {
        if (!view.isShown()) {
            return;
        }
        String id = view.getId() != View.NO_ID && (view.getId() >>> 24) != 0
                ? view.getResources().getResourceEntryName(view.getId()) : null;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (id != null || (text != null && text.length() > 0)) {
            lines.add((id != null ? id : "-") + (text != null && text.length() > 0 ? " \"" + text + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), lines);
            }
        }
    }
}
