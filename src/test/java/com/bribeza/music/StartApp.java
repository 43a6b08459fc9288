/*
 * Runs the app under Robolectric the way a device starts it, and records what it shows. start
 * optionally starts OnlineServer and copies music onto storage with media rows, then calls launch.
 * launch and launchIntent rebuild process-wide state through newProcess, set or clear the install
 * preferences, bind a PlaybackService, and drive the main looper until the splash and BootScreen
 * are gone. newProcess, runServices and settle share the static servicesRun and localTasks, which
 * each launch resets. Started YoloIntentService intents run only when runServices is called, so
 * every waiting loop calls it. The other tests reuse launch, idleUntil, stopOnline, scan and
 * shownViews.
 */
package com.bribeza.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribeza.base.FlagStore;
import com.android.providers.media.MediaProvider;
import com.bribeza.base.platform.StoragePaths;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.InstallTracker;
import com.bribeza.base.util.TaskScheduler;
import com.bribeza.music.controller.BootScreen;
import com.bribeza.music.database.SongDatabaseHelper;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.download.DownloadTaskStore;
import com.bribeza.music.model.library.FolderMonitor;
import com.bribeza.music.service.local.YoloIntentService;
import com.bribeza.music.service.playback.PlaybackService;
import com.bribeza.music.update.AppUpdater;
import com.bribeza.music.update.LyricsUpdater;
import com.bribeza.remoteconfig.RemoteConfigLoader;
import com.uc.crashsdk.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.WatchService;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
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
 * -Dstart.music=DIR puts the audio files of DIR on the device's storage, with their media rows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // An unset or empty value means a launcher start; this is resolved where launch is called.
        String view = System.getProperty("start.view");
        boolean online = Boolean.getBoolean("start.online");
        if (online) {
            OnlineServer.start();
        }
        String music = System.getProperty("start.music");
        // An unset or empty property gives an empty array, so nothing is copied. Only plain files
        // are taken and subdirectories are skipped. Each copy overwrites a same-named file from an
        // earlier run.
        for (File file : music == null || music.isEmpty() ? new File[0] : new File(music).listFiles(File::isFile)) {
            File copy = new File(storageMusic(), file.getName());
            Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The media row is written after the copy so that its DATA path names a file that
            // exists on storage.
            scan(copy);
        }
        // Launch comes after the music rows are inserted, so the library the app loads at boot
        // already contains them.
        ActivityController<MainActivity> app = launch(Boolean.getBoolean("start.firstInstall"),
                view == null || view.isEmpty() ? null : Uri.fromFile(new File(view)));
        if (online) {
            // Waits up to 100 steps for the config, then always idles ten more steps (1 s of
            // looper time) so work that follows it lands before the views are read. stopOnline
            // then clears what the run left behind.
            idleUntil(RemoteConfigLoader::isLoaded);
            idleUntil(() -> false, 10);
            stopOnline();
        }
        // Views are read before drawing, so the printed list and the PNG show the same state.
        View decor = app.get().getWindow().getDecorView();
        for (String line : shownViews(decor)) {
            System.out.println(line);
        }
        // Robolectric draws no frames: a frame's draw stamps the time that view animations (the
        // splash fade) read, so it is stamped here.
        ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime",
                SystemClock.uptimeMillis());
        // The bitmap takes the decor's laid-out size, so the window has to be attached and
        // measured, which visible() in launchIntent does.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window drawn to " + png.getAbsolutePath());
    }

    /**
     * Starts the app as the launcher (or, with an audio file's Uri, another app's VIEW intent)
     * would, and runs the main looper until the splash is gone and boot has handed over.
     */
    static ActivityController<MainActivity> launch(boolean firstInstall, Uri view) throws Exception {
        // The explicit component makes either action reach MainActivity without resolving an
        // intent filter.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (view == null) {
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            // setDataAndType keeps both values; calling setData and then setType separately would
            // clear the data.
            intent.setAction(Intent.ACTION_VIEW).setDataAndType(view, "audio/*");
        }
        return launchIntent(firstInstall, intent);
    }

    /** Starts the app from the given intent, e.g. one a notification's tap sends. */
    static ActivityController<MainActivity> launchIntent(boolean firstInstall, Intent intent) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Singletons are cleared first so that nothing built below, and nothing in the new
        // activity, reuses an earlier launch's instances.
        newProcess(context);
        // The editor starts from a cleared file. A first install just commits it empty, so no
        // install keys from an earlier launch remain.
        SharedPreferences.Editor prefs = context.getSharedPreferences("install_info_preference", 0).edit().clear();
        if (firstInstall) {
            prefs.commit();
        } else {
            // What a first launch leaves behind (InstallTracker), so this launch is the next one.
            prefs.putBoolean("is_new_install", false);
            // The stored version code equals the running one, so the saved install looks like the
            // same version's earlier launch.
            prefs.putInt("version_code", AppContext.getVersionCode());
            prefs.putString("version_name", "2.0.0.0");
            prefs.putString("build_seq", "201511091830");
            prefs.commit();
        }
        // A new process checks the install afresh; MusicApplication (or an earlier test's
        // application) has cached its answer.
        InstallTracker.reset();
        // The audio hardware is Robolectric's: it plays any file for three minutes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // bindService reaches a created service only when told its binder.
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        // The binder comes from the service created just above, so every bindService for
        // PlaybackService connects to that one instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, PlaybackService.class), service.onBind(null));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        // The lifecycle runs in the platform's order; visible() attaches the window, which the
        // view lookups and drawing depend on.
        controller.create().start().resume().visible();
        Activity activity = controller.get();
        // At most 200 rounds, which is 20 s of looper time. Both checks are needed because the
        // splash can leave before boot hands over to the next screen.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (activity.findViewById(R.id.splash_container) == null
                    && !(controller.get().getDelegate().getCurrentScreen() instanceof BootScreen)) {
                break;
            }
            // Background queues (library load, downloads) run on real threads.
            Thread.sleep(20);
            // Intents started during boot run here, each round, since nothing else runs them.
            runServices();
        }
        // One more second after the loop, then settle waits until the services have been quiet for
        // half a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        return controller;
    }

    /**
     * Runs the main looper, and lets background threads work, until the condition holds: at most
     * steps times 100 ms of looper time, 50 ms of real time each.
     */
    static boolean idleUntil(BooleanSupplier condition, int steps) throws InterruptedException {
        // The condition is tested before every step, so a condition that is already true costs no
        // time. For example, steps = 10 allows at most 1 s of looper time and about 0.5 s of real
        // sleep.
        for (int i = 0; i < steps && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /**
     * 100 steps: up to 10 s of looper time.
     */
    static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        return idleUntil(condition, 100);
    }

    /**
     * Stops the online servers' stand-in and forgets what an online run leaves in the process:
     * the page url remote config stored (FlagStore), that config was read, and the update checks
     * (with the times of the last check and prompt).
     */
    static void stopOnline() {
        // The server stops before the stored values are cleared.
        OnlineServer.stop();
        FlagStore.writeString("732c871cf97c9d5dd57a54bc3f5657cd", "");
        FlagStore.setLong("fbc8939d0cb70e4cab865641f43589b2", 0);
        FlagStore.setLong("2af2a683ab67d0e6f749e721776787b1", 0);
        // The flag is a private static field, so it is reset by reflection; without this, the next
        // online run's idleUntil(RemoteConfigLoader::isLoaded) would return at once.
        ReflectionHelpers.setStaticField(RemoteConfigLoader.class, "loaded", false);
        AppUpdater.reset();
        LyricsUpdater.reset();
    }

    // Android's part for the local library: its media provider (the stand-in in stubs/, in place
    // of Robolectric's), its media scanner, and the services the app starts.
    private static int servicesRun;
    /**
     * servicesRun is the index of the first started-service intent not yet handled. localTasks is
     * the current YoloIntentService instance, or null before the first intent.
     */
    private static ServiceController<YoloIntentService> localTasks;

    /**
     * A launch is a new process: the app's process-wide singletons start afresh, the media provider
     * is the stand-in, and no service runs yet.
     */
    private static void newProcess(Context context) throws Exception {
        // The static context holder points at this run's application before anything else in the
        // new process uses it.
        AppContextHolder.appContext = context;
        // The cached instance is dropped and rebuilt at once with the current context.
        ReflectionHelpers.setStaticField(StoragePaths.class, "instance", null);
        StoragePaths.getInstance(context);
        // Cleared so that no database or download store from an earlier launch is reused.
        ReflectionHelpers.setStaticField(SongDatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadTaskStore.class, "instance", null);
        // The old process's pool threads end: one still waiting on the old main thread (a lyrics
        // lookup's answer) would keep the new process's work waiting.
        ExecutorService pool = ReflectionHelpers.getStaticField(TaskScheduler.class, "pool");
        // The pool is null when nothing has been scheduled yet; shutdownNow interrupts the old
        // threads before the field is cleared.
        if (pool != null) {
            pool.shutdownNow();
            ReflectionHelpers.setStaticField(TaskScheduler.class, "pool", null);
        }
        // The old process's folder watchers end with it (each holds one of the machine's few
        // inotify instances).
        for (Object watcher : (List<?>) ReflectionHelpers.getField(FolderMonitor.getInstance(), "folderObservers")) {
            ((FileObserver) watcher).stopWatching();
            ((WatchService) ReflectionHelpers.getField(Shadow.extract(watcher), "watchService")).close();
        }
        // A new FolderMonitor is built through its constructor by reflection, replacing the one
        // whose watchers the loop above stopped.
        ReflectionHelpers.setStaticField(FolderMonitor.class, "instance", ReflectionHelpers.callConstructor(FolderMonitor.class));
        mediaStore();
        // Reset so that runServices starts again at the first recorded intent and builds a fresh
        // service instance.
        servicesRun = 0;
        localTasks = null;
    }

    static void mediaStore() {
        // MediaProvider is registered only when it is not already the provider, so repeated calls
        // in one test (scan calls this before every insert) keep the rows already inserted.
        if (!(ShadowContentResolver.getProvider(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) instanceof MediaProvider)) {
            Robolectric.setupContentProvider(MediaProvider.class, "media");
        }
    }

    static File storageMusic() {
        // The directory is created on every call and returned whether or not it already existed.
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        return dir;
    }

    /**
     * The title, artist and album a device reads from an audio file: its ID3v1 tag, else the file
     * and folder names. The device's metadata retriever reads the same.
     */
    static String[] tags(File file) throws Exception {
        String path = file.getAbsolutePath();
        // Fallbacks: the title is the name minus its last extension ("a.b.mp3" gives "a.b"), the
        // artist is "<unknown>", and the album is the parent folder's name.
        String[] tags = {file.getName().replaceFirst("\\.[^.]*$", ""), "<unknown>", file.getParentFile().getName()};
        // An ID3v1 tag takes the last 128 bytes of the file.
        byte[] tail = new byte[128];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // Math.max keeps the seek offset at or above zero for files shorter than 128 bytes.
            in.seek(Math.max(0, in.length() - 128));
            in.readFully(tail);
        }
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_TITLE, MediaMetadataRetriever.METADATA_KEY_ARTIST,
                MediaMetadataRetriever.METADATA_KEY_ALBUM};
        for (int i = 0; i < 3; i++) {
            // After the 3-byte "TAG" header, title, artist and album are 30 bytes each, at offsets
            // 3, 33 and 63 (i = 1 gives 3 + 30 = 33). NUL padding becomes spaces and is trimmed.
            String tag = new String(tail, 3 + 30 * i, 30, "ISO-8859-1").replace('\0', ' ').trim();
            // A field is used only when the header reads "TAG" and the field is non-blank. An
            // all-zero file keeps every fallback.
            tags[i] = new String(tail, 0, 3, "ISO-8859-1").equals("TAG") && !tag.isEmpty() ? tag : tags[i];
            // The same value is registered with the shadow retriever, so a MediaMetadataRetriever
            // on this path reads what the media row holds.
            ShadowMediaMetadataRetriever.addMetadata(path, keys[i], tags[i]);
        }
        return tags;
    }

    /** What Android's media scanner does for an audio file on the storage: its media row. */
    static void scan(File file) throws Exception {
        mediaStore();
        String[] tags = tags(file);
        String path = file.getAbsolutePath();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, path);
        row.put(MediaStore.Audio.Media.TITLE, tags[0]);
        row.put(MediaStore.Audio.Media.ARTIST, tags[1]);
        row.put(MediaStore.Audio.Media.ALBUM, tags[2]);
        // ".mp3" gives "audio/mpeg"; any other name uses the text after its last dot, so "x.ogg"
        // gives "audio/ogg".
        row.put(MediaStore.Audio.Media.MIME_TYPE, "audio/" + (path.endsWith(".mp3") ? "mpeg" : path.replaceFirst(".*\\.", "")));
        row.put(MediaStore.Audio.Media.SIZE, file.length());
        // lastModified is in milliseconds; DATE_MODIFIED holds seconds.
        row.put(MediaStore.Audio.Media.DATE_MODIFIED, file.lastModified() / 1000);
        // The insert goes through the application's resolver to the MediaProvider that mediaStore
        // registered.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
    }

    /**
     * Runs the YoloIntentService intents the app has started since the last call, as Android does:
     * one service instance takes them until it stops itself. True while it runs.
     */
    static boolean runServices() {
        // The list records every startService call in order and keeps growing; servicesRun marks
        // how far it has been handled.
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        for (; servicesRun < started.size(); servicesRun++) {
            Intent intent = started.get(servicesRun);
            // Intents for other services are skipped but still counted, so they are never looked
            // at again.
            if (YoloIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                // A new instance is built only when there is none or the last one stopped itself;
                // the stopped one is destroyed first, as the platform would do.
                if (localTasks == null || shadowOf(localTasks.get()).isStoppedBySelf()) {
                    if (localTasks != null) {
                        localTasks.destroy();
                    }
                    localTasks = Robolectric.buildService(YoloIntentService.class, intent).create();
                }
                // startIds count from 1 across all recorded intents, so the third recorded intent
                // gets id 3.
                localTasks.withIntent(intent).startCommand(0, servicesRun + 1);
            }
        }
        // True only while an instance exists that has not stopped itself; settle treats that as
        // activity.
        return localTasks != null && !shadowOf(localTasks.get()).isStoppedBySelf();
    }

    /** Runs the main looper and the started services until the app has been quiet for half a second. */
    static void settle() throws Exception {
        // quiet counts consecutive rounds with no running service; five 100 ms rounds make half a
        // second. The cap is 300 rounds (30 s of looper time). If a service runs in rounds 1–3 and
        // is quiet from round 4, the loop ends after round 8.
        for (int i = 0, quiet = 0; i < 300 && quiet < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            quiet = runServices() ? 0 : quiet + 1;
        }
    }

    /** The first shown view under root that shows this text. */
    static View find(View root, String text) {
        // isShown also checks every ancestor, so text inside a hidden parent never matches.
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // Depth-first search: a parent is checked before its children, and the first child in
        // order wins. The result is null when nothing matches.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The id and text of each shown view that has either, one a line. */
    static List<String> shownViews(View view) {
        List<String> lines = new ArrayList<>();
        collect(view, lines);
        return lines;
    }

    private static void collect(View view, List<String> lines) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Only ids with a non-zero package byte (the top 8 bits) have resource entry names. Ids
        // from View.generateViewId fit in the low 24 bits, so they are printed as "-".
        String id = view.getId() != View.NO_ID && (view.getId() >>> 24) != 0
                ? view.getResources().getResourceEntryName(view.getId()) : null;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (id != null || (text != null && text.length() > 0)) {
            // The line format is `id "text"`, `- "text"`, or just `id` when the text is empty.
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
