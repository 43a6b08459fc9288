/*
 * Opens Settings from the main menu's popup and checks two screens. The storage chooser must list
 * the device's volumes, save the picked one as the download folder, create the folder, and have
 * StoragePaths report it after a relaunch. Set-as-default must open the system chooser and, once
 * this app is preferred for audio, report success on return and close its page. The download
 * folder lives in FlagStore under DOWNLOAD_DIR and outlives the activity, so close clears it.
 */
package com.bribeza.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bribeza.base.FlagStore;
import com.bribeza.base.platform.StoragePaths;
import com.bribeza.music.controller.SettingScreen;
import com.bribeza.music.gp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.time.Duration;

/** Settings from the main menu: the download storage chooser and set-as-default. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The same FlagStore key OnlineTest clears after its tests.
     */
    private static final String DOWNLOAD_DIR = "d629530c649873b5411d51caef3e67a2";
    private ActivityController<MainActivity> app;

    @After
    public void close() {
        // No null check: both tests assign app, through openSettings or a direct launch, before
        // anything can fail.
        app.pause().stop().destroy();
        FlagStore.writeString(DOWNLOAD_DIR, "");
    }

    private static void idle(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Settings is the item at position 2 in the menu popup's list; the same value is passed as
     * position and row id.
     */
    private MainActivity openSettings() throws Exception {
        app = StartApp.launch(false, null);
        MainActivity activity = app.get();
        activity.findViewById(R.id.btn_menu).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.items)).performItemClick(null, 2, 2);
        idle(1000);
        return activity;
    }

    @Test
    public void thePickedSdCardIsWhereDownloadsGoAfterARestartToo() throws Exception {
        // Downloads went to a folder off the storages the device reports.
        Context context = RuntimeEnvironment.getApplication();
        File earlier = new File(context.getFilesDir(), "earlier/YoloDownloads");
        earlier.mkdirs();
        // Stored with a trailing slash, the same shape the chooser is expected to write below.
        FlagStore.writeString(DOWNLOAD_DIR, earlier.getPath() + "/");
        // The device has its internal storage and an SD card.
        File card = new File(context.getFilesDir(), "card");
        card.mkdirs();
        ShadowStorageManager device = shadowOf((StorageManager) context.getSystemService(Context.STORAGE_SERVICE));
        // Two volumes: a primary, emulated internal one and a removable card, both mounted.
        device.addStorageVolume(new StorageVolumeBuilder("internal", Environment.getExternalStorageDirectory(), "Internal",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        device.addStorageVolume(new StorageVolumeBuilder("card", card, "SD card", Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        MainActivity activity = openSettings();
        activity.findViewById(R.id.change_root_path).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView storages = dialog.findViewById(R.id.shalog_listview);
        // Makes the ListView build its rows without a layout pass, so getChildAt returns them.
        shadowOf(storages).populateItems();
        assertEquals(2, storages.getChildCount());
        // The labels are compared as Chinese strings, so the test depends on the resources that
        // produce these texts.
        assertEquals("内置存储", ((TextView) storages.getChildAt(0).findViewById(R.id.line1)).getText().toString());
        assertEquals("SD卡", ((TextView) storages.getChildAt(1).findViewById(R.id.line1)).getText().toString());
        assertFalse(((RadioButton) storages.getChildAt(1).findViewById(R.id.radioBtn)).isChecked());

        // After the tap the rows are rebuilt, so the radio buttons show the new choice.
        storages.performItemClick(storages.getChildAt(1), 1, 1);
        shadowOf(storages).populateItems();
        assertTrue(((RadioButton) storages.getChildAt(1).findViewById(R.id.radioBtn)).isChecked());
        dialog.findViewById(R.id.shalog_btn_positive).performClick();
        // The expected folder is the card's path plus the same YoloDownloads subfolder the earlier
        // folder used: for a card at files/card it is files/card/YoloDownloads/.
        String folder = card.getPath() + "/YoloDownloads/";
        assertEquals(folder, FlagStore.readStringOrDefault(DOWNLOAD_DIR, ""));
        // Confirming creates the folder, not only the stored setting.
        assertTrue(new File(folder).isDirectory());
        app.pause().stop().destroy();
        app = StartApp.launch(false, null);
        // A fresh launch reads the folder back from FlagStore through StoragePaths.
        assertEquals(folder, StoragePaths.peekInstance().getDownloadDir());
    }

    @Test
    public void setAsDefaultClosesItsPageOnSuccess() throws Exception {
        // Another player on the device opens audio too, so this app is not the default yet.
        ShadowPackageManager device = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // A second activity filtering audio views means the app is not the only handler, so it is
        // not yet the default.
        ComponentName other = new ComponentName("org.other.player", "org.other.player.Play");
        IntentFilter audio = new IntentFilter(Intent.ACTION_VIEW);
        audio.addCategory(Intent.CATEGORY_DEFAULT);
        audio.addDataType("audio/*");
        device.addActivityIfNotPresent(other);
        device.addIntentFilterForActivity(other, audio);
        MainActivity activity = openSettings();
        activity.findViewById(R.id.set_as_default).performClick();
        idle(1000);
        activity.findViewById(R.id.set_default_btn).performClick();
        // The resolver starts because no preferred handler for audio exists yet.
        assertEquals("com.android.internal.app.ResolverActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // In the system chooser the user picks this app, always.
        activity.getPackageManager().addPreferredActivity(audio, IntentFilter.MATCH_CATEGORY_TYPE, null, new ComponentName(activity, MainActivity.class));
        // Pausing and resuming the activity is what makes the page check the default again, as
        // after the user returns from the chooser.
        app.pause().resume();
        idle(1000);
        // The toast uses its own layout, so the text is read from its toast_message view.
        assertEquals(activity.getString(R.string.setting_set_default_success), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString());
        assertFalse(activity.getDelegate().getViewHolder().getSetDefaultFragment().isAdded());
        // After closing its page, the app is back on the settings screen.
        assertTrue(activity.getDelegate().getCurrentScreen() instanceof SettingScreen);
    }
}
