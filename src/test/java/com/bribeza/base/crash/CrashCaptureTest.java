/*
 * Checks the crash path end to end: an exception thrown and not caught on a plain thread must
 * leave a crash marker file and exactly one Java crash log, and that log must hold both the
 * exception and the state stack set beforehand. Test order matters: the storage directory is set
 * first, the facade is resumed and flushed, the state stack is recorded, and only then is the
 * thread run.
 */
package com.bribeza.base.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.uc.crashsdk.util.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** MusicApplication starts the crash SDK once per process: its folder is pointed at this test's app. */
@RunWith(RobolectricTestRunner.class)
public class CrashCaptureTest {

    @Test
    public void uncaughtExceptionLeavesTheCrashFlagAndALogWithTheAppsStateStack() throws Exception {
        // The crash path replaces the process-wide default handler; the previous one is restored
        // in finally so later tests do not have their uncaught exceptions routed through it.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Pointing baseDir at the app's data directory puts the crash folder inside this test's
        // own app data.
        StoragePaths.baseDir = RuntimeEnvironment.getApplication().getApplicationInfo().dataDir;
        try {
            CrashSdkFacade.resume();
            CrashSdkFacade.flush();
            CrashSdkFacade.setStateStack("HomeFragment>PlayerScreen");
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Thrown on a separate thread so it reaches the default uncaught-exception
                    // handler instead of failing the test method itself.
                    throw new IllegalStateException("player died");
                }
            });
            thread.start();
            // The handler runs on the dying thread before it ends, so join returns only after the
            // crash files are written.
            thread.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }

        File crashDir = new File(StoragePaths.baseDir, "crash");
        // the foreground flag is left, so the next start sees that this run crashed
        assertTrue(new File(crashDir, "crash").exists());
        // Exactly one file ending in _java.log is expected, so a second capture of the same crash
        // would fail the test.
        File[] logs = crashDir.listFiles((dir, name) -> name.endsWith("_java.log"));
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(log.contains("IllegalStateException: player died"));
        assertTrue(log.contains("state-stack:\nHomeFragment>PlayerScreen"));
    }
}
