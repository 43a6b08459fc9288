package com.bribeza.base.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.uc.crashsdk.CrashApiImpl;
import com.uc.crashsdk.api.ApiInterface;
import com.uc.crashsdk.api.CallbackHandler;
import com.uc.crashsdk.api.DataType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/**
 * Drives CrashApiImpl the way CrashSdkFacade does (init, resume, flush); the callback is the
 * test's own until CrashEventHandler compiles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashCaptureTest {

    @Test
    public void uncaughtExceptionLeavesTheCrashFlagAndALogWithTheAppsText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final int[] crashes = new int[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            ApiInterface crashSdk = CrashApiImpl.getInstance(app, new CrashConfigProvider((byte) 0), new CallbackHandler() {
                @Override
                public void onCrash() {
                    crashes[0]++;
                }

                @Override
                public String onGetCallbackInfo(String key) {
                    return "state-stack:".equals(key) ? "HomeFragment>PlayerScreen" : "";
                }
            }, "http://crash-upload.example:8012/upload");
            crashSdk.enableJavaLog();
            crashSdk.addDumpFile("state-stack:", DataType.Java);
            crashSdk.initMainProcess();
            crashSdk.onResume();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("player died");
                }
            });
            thread.start();
            thread.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }

        assertEquals(1, crashes[0]);
        File crashDir = new File(app.getApplicationInfo().dataDir, "crash");
        // the foreground flag is left, so the next start sees that this run crashed
        assertTrue(new File(crashDir, "crash").exists());
        File[] logs = crashDir.listFiles((dir, name) -> name.endsWith("_java.log"));
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(log, log.contains("IllegalStateException: player died"));
        assertTrue(log, log.contains("state-stack:\nHomeFragment>PlayerScreen"));
    }
}
