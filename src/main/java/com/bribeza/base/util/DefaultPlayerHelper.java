package com.bribeza.base.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.bribeza.base.platform.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 默认音频播放器相关的工具方法
 */

public final class DefaultPlayerHelper {
    /**
     * Built once at class load from StoragePaths.peekInstance(). No separator is added, so the
     * download directory string must end with one for test.mp3 to be a file inside it. This class
     * only uses the path as the data URI of probe intents and never reads or checks the file.
     */
    public static final String testMp3Path = StoragePaths.peekInstance().getDownloadDir() + "test.mp3";

    /**
     * Checks whether this app is the default audio player.
     * <p>Returns true when this app is the only activity that opens audio files, or when it is the
     * package found by {@link #getDefaultAudioPackage(Context)}.
     */
    public static boolean isDefaultAudioPlayer(Context cxt) {
        // A null list counts as default. So does an empty list, because the loop below then finds
        // no activity from another package.
        boolean defaultPlayer = false;
        List<ResolveInfo> appList = queryAudioActivities(cxt);
        if (appList == null) {
            defaultPlayer = true;
        } else {
            defaultPlayer = true;
            // Any handler from another package clears the flag. Package names are compared without
            // regard to case.
            for (ResolveInfo resolveInfo : appList) {
                if (!resolveInfo.activityInfo.packageName.equalsIgnoreCase(cxt.getPackageName())) {
                    defaultPlayer = false;
                    break;
                }
            }
        }
        // When other handlers exist, the app still counts as default if it is the package that
        // getDefaultAudioPackage reports.
        if (!defaultPlayer) {
            final String defaultPackage = getDefaultAudioPackage(cxt);
            final String packageName = cxt.getPackageName();
            defaultPlayer = defaultPackage != null && defaultPackage.equalsIgnoreCase(packageName);
        }
        return defaultPlayer;
    }

    /**
     * MATCH_DEFAULT_ONLY keeps only activities that declare the DEFAULT category, which are the
     * ones an implicit ACTION_VIEW intent can start.
     */
    private static List<ResolveInfo> queryAudioActivities(Context cxt) {
        PackageManager pm = cxt.getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(new File(testMp3Path));
        intent.setDataAndType(uri, "audio/*");
        return pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    /**
     * default audio app exists, return package name of default audio app.
     */
    public static String getDefaultAudioPackage(Context context) {
        String defaultPlayer = null;
        final String packageName = context.getPackageName();

        // From API 19 every candidate package is checked for an audio preference. Older releases
        // resolve a single activity and check only its package.
        if (Build.VERSION.SDK_INT >= 19) {
            final List<ResolveInfo> defaultApps = new ArrayList<ResolveInfo>();
            final PackageManager pm = context.getPackageManager();
            final List<ResolveInfo> readyAudioActivities = queryAudioActivities(context);
            final List<IntentFilter> intentList = new ArrayList<IntentFilter>();
            final List<ComponentName> prefActivities = new ArrayList<ComponentName>();

            // The two scratch lists are cleared after every package so that entries found for one
            // package are not counted for the next one. Candidates that are null or have no
            // activityInfo are skipped.
            for (ResolveInfo readyActivity : readyAudioActivities) {
                if (readyActivity == null || readyActivity.activityInfo == null) {
                    continue;
                }
                if (hasAudioPreference(pm, intentList, prefActivities, readyActivity.activityInfo.packageName)) {
                    defaultApps.add(readyActivity);
                }
                intentList.clear();
                prefActivities.clear();
            }

            // Another package with an audio preference wins at once and is returned. This app's
            // own package is returned only when no other package qualified. Example: if both this
            // app and package X have preferences, X is returned.
            boolean isAppExist = false;
            for (ResolveInfo defaultActivity : defaultApps) {
                if (defaultActivity == null || defaultActivity.activityInfo == null) {
                    continue;
                }
                String appPackage = defaultActivity.activityInfo.packageName;
                if (appPackage != null) {
                    if (appPackage.equalsIgnoreCase(packageName)) {
                        isAppExist = true;
                    } else {
                        return appPackage;
                    }
                }
            }
            if (isAppExist) {
                defaultPlayer = packageName;
            }

        } else {
            // resolveActivity gives the single activity that would handle the intent. Its package
            // counts as default only if it also holds an audio preference, otherwise the result
            // stays null.
            final PackageManager pm = context.getPackageManager();
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(testMp3Path)), "audio/*");
            try {
                final ResolveInfo resolveActiviy = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveActiviy != null && resolveActiviy.activityInfo != null) {
                    List<IntentFilter> intentList = new ArrayList<IntentFilter>();
                    List<ComponentName> prefActivities = new ArrayList<ComponentName>();
                    boolean hasAudioPreference = hasAudioPreference(pm, intentList, prefActivities, resolveActiviy.activityInfo.packageName);
                    intentList.clear();
                    prefActivities.clear();
                    if (hasAudioPreference) {
                        defaultPlayer = resolveActiviy.activityInfo.packageName;
                    }
                }
            } catch (Exception ex) {
                ExceptionUtils.logException(ex);
            }
        }
        return defaultPlayer;
    }

    private static boolean hasAudioPreference(final PackageManager pm, List<IntentFilter> intentList, List<ComponentName> prefActivities, final String packageName) {
        boolean result = false;
        pm.getPreferredActivities(intentList, prefActivities, packageName);
        for (IntentFilter intfilter : intentList) {
            if (intfilter.hasDataType("audio/*")) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * show the dialog which ask the user select a audio app
     */
    public static void openAudioChooser(final Context cxt, final String path) {
        // Addresses the platform resolver activity directly, so a chooser is shown for the given
        // file instead of the preferred app opening it. The extra carries this app's package name.
        // If the start fails, the exception is logged and the method returns normally.
        final ComponentName resolverActivity = new ComponentName("android", "com.android.internal.app.ResolverActivity");
        final String packageName = cxt.getPackageName();
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "audio/*");
        intent.putExtra("intent_sender_package_name", packageName);
        intent.setComponent(resolverActivity);
        try {
            cxt.startActivity(intent);
        } catch (Exception ex) {
            ExceptionUtils.logException(ex);
        }
    }

    /**
     * Clears preferred-activity entries only for this app's own package. Returns false when the
     * call throws, and true otherwise.
     */
    public static boolean clearDefaultPlayer(Context cxt) {
        boolean result = true;
        try {
            String originDefaultPlayer = cxt.getPackageName();
            final PackageManager pm = cxt.getPackageManager();
            pm.clearPackagePreferredActivities(originDefaultPlayer);
        } catch (Exception e) {
            ExceptionUtils.logException(e);
            result = false;
        }
        return result;
    }

    /**
     * Extra keys used only below API 9: the first for API levels under 8, the second for API 8.
     */
    @SuppressLint("InlinedApi") private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
    @SuppressLint("InlinedApi") private static final String APP_PKG_NAME_22 = "pkg";

    public static void openAppSettings(final Activity context, String packageName) {
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        // From API 9 the public application-details action with a package: URI is used. Older
        // releases start the settings class directly and pass the package name as an extra.
        if (apiLevel >= 9) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", packageName, null);
            intent.setData(uri);
        } else {
            final String appPkgName = (apiLevel == 8 ? APP_PKG_NAME_22 : APP_PKG_NAME_21);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(appPkgName, packageName);
        }
        try {
            // Request code 100 lets the calling activity recognise the return from settings in
            // onActivityResult. A failed start is logged, not thrown.
            context.startActivityForResult(intent, 100);
        } catch (Exception ex) {
            ExceptionUtils.logException(ex);
        }
    }

}
