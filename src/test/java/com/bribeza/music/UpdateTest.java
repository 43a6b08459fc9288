package com.bribeza.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ApplicationPackageManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bribeza.base.platform.NetworkStatus;
import com.bribeza.music.gp.R;
import com.bribeza.music.update.AppUpdater;
import com.bribeza.remoteconfig.RemoteConfigLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import server.OnlineServer;

/**
 * The app update (the servers' stand-in offers 2.0.0.1): the check, its notes, the package's
 * download, and the installer only for a package signed as the app is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateTest.DevicePackageManager.class)
public class UpdateTest {
    private ActivityController<MainActivity> app;

    /** The device's package manager reads an archive only where there is a file. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class DevicePackageManager extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected PackageInfo getPackageArchiveInfo(String path, int flags) {
            return new File(path).isFile() ? super.getPackageArchiveInfo(path, flags) : null;
        }
    }

    @After
    public void close() {
        if (app != null) {
            app.pause().stop().destroy();
        }
        StartApp.stopOnline();
        // Kept for the process; the next start reads it from its own settings.
        NetworkStatus.wifiOnly = false;
    }

    /**
     * What the device answers: the app's signer, the signer of the package the updater saves, and
     * free space where it saves it. No package is saved yet (the updater keeps the folder of the
     * process's first test, where an earlier test's check may have left one, so the device's storage
     * is the one that holds that folder).
     */
    private static String device(String appSigner, String packageSigner) {
        String path = ReflectionHelpers.getStaticField(AppUpdater.class, "apkDir") + "yolo_upgrade.apk";
        new File(path).delete();
        ShadowEnvironment.setExternalStorageDirectory(new File(path).getParentFile().getParentFile().getParentFile().toPath());
        ShadowStatFs.registerStats(new File(path).getParent(), 1000, 1000, 1000);
        ShadowPackageManager device = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        String name = RuntimeEnvironment.getApplication().getPackageName();
        device.getInternalMutablePackageInfo(name).signatures = new Signature[] {new Signature(appSigner)};
        PackageInfo update = new PackageInfo();
        update.packageName = name;
        update.versionName = "2.0.0.1";
        update.signatures = new Signature[] {new Signature(packageSigner)};
        device.setPackageArchiveInfo(path, update);
        return path;
    }

    private static long requests(String path) {
        return OnlineServer.requests.stream().filter(request -> request.startsWith("GET " + path)).count();
    }

    /** The shown dialog with that text (the lyrics pack's check may prompt too). */
    private static Dialog update(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View content = dialog.findViewById(R.id.content);
            if (dialog.isShowing() && content instanceof TextView && text.equals(((TextView) content).getText().toString())) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void aNewerVersionShowsItsNotesAndAMatchingPackageOpensTheInstaller() throws Exception {
        String path = device("0a0b0c", "0a0b0c");
        // Offline (the server is not up yet), downloads are set to Wi-Fi only.
        app = StartApp.launch(false, null);
        app.get().findViewById(R.id.btn_menu).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.items)).performItemClick(null, 2, 2);
        StartApp.idleUntil(() -> false, 10);
        app.get().findViewById(R.id.only_by_wifi).performClick();
        assertTrue(StartApp.idleUntil(() -> !(Boolean) ReflectionHelpers.getStaticField(RemoteConfigLoader.class, "running")));
        app.pause().stop().destroy();

        // The next start is online, on mobile data: the check offers the update with its notes.
        OnlineServer.start();
        app = StartApp.launch(false, null);
        String text = app.get().getString(R.string.upgrade_download_confirm_text) + "\nOnline charts\nFaster downloads";
        assertTrue(StartApp.idleUntil(() -> update(text) != null));
        Dialog notes = update(text);
        assertEquals(0, requests("files.example/s/uae/g/0z/apk/official/app.apk"));
        notes.findViewById(R.id.shalog_btn_positive).performClick();

        assertTrue(StartApp.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer reads the saved package through the app's FileProvider, with the grant.
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor saved = RuntimeEnvironment.getApplication().getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(saved.moveToFirst());
            assertEquals("yolo_upgrade.apk", saved.getString(saved.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(new File(path).length(), saved.getLong(saved.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(1, requests("files.example/s/uae/g/0z/apk/official/app.apk"));
    }

    @Test
    public void aPackageSignedByAnotherIsRefusedAndTheCheckWaitsForItsInterval() throws Exception {
        String path = device("0a0b0c", "0d0e0f");
        OnlineServer.start();
        app = StartApp.launch(false, null);
        // Downloads may use mobile data: the package is fetched at once; its signer is not the app's.
        assertTrue(StartApp.idleUntil(() -> requests("files.example/s/uae/g/0z/apk/official/app.apk") == 1
                && !(Boolean) ReflectionHelpers.getStaticField(AppUpdater.class, "checking")));
        assertTrue(new File(path).length() > 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The next start (online at once, by the stored config) is within the check interval.
        app.pause().stop().destroy();
        app = StartApp.launch(false, null);
        StartApp.idleUntil(() -> false, 20);
        assertEquals(1, requests("config.example/getAppConfig?resourcesKey=updateCheck"));
    }
}
