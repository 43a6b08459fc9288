/*
 * Asks the launcher to add a home-screen shortcut for this app, but first tries to detect an
 * existing one. Detection finds the packages that answer the HOME intent and picks the one whose
 * task is most recent among running tasks. It then derives that launcher's favorites content URI,
 * either from fixed URIs or from a provider authority looked up through PackageInfoCache, and
 * scans its rows for an entry that launches this app. When there is no resolver or the query
 * returns no cursor, a stored FlagStore flag decides instead.
 */
package com.bribeza.base.util;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import com.bribeza.base.FlagStore;
import com.bribeza.music.gp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * this helper class will add shortcut to default launcher
 */
public class LauncherShortcutHelper {

    private static final String TAG = LauncherShortcutHelper.class.getSimpleName();

    /**
     * Sends the install broadcast only when hasShortcut reports false, so a failed detection,
     * which also returns false, still leads to a shortcut request. The "duplicate" extra set to
     * false asks the launcher not to add a second copy. Any exception, such as a null launch
     * intent, is logged and no broadcast is sent.
     */
    public static void addShortcut(Context context) {
        if (!hasShortcut(context)) {
            try {
                Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                //name
                shortcutIntent.putExtra("duplicate", false);
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getResources().getString(R.string.app_name));
                Intent launchApp = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                launchApp.setAction(Intent.ACTION_MAIN);
                launchApp.addCategory(Intent.CATEGORY_LAUNCHER);
                launchApp.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchApp);
                //icon
                Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher);
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                //send
                context.sendBroadcast(shortcutIntent);
            } catch (Exception e) {
                ExceptionUtils.logException(e);
            }
        }
    }

    /**
     * Returns true only when a row in the running launcher's favorites table matches this app. A
     * null context, no identifiable running launcher or a query exception gives false, and a null
     * resolver or null cursor falls back to the stored flag.
     */
    private static boolean hasShortcut(Context context) {
        if (context == null)
            return false;


        List<String> homePackageList = getHomePackages(context);
        String homePackageName = findRunningHomePackage(context, homePackageList);
        if (homePackageName == null)
            return false;

    /* URI */
        Uri CONTENT_URI = null;
        if (homePackageName != null && homePackageName != "") {
            if (homePackageName.equals("com.android.launcher")) {
                CONTENT_URI = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");
            } else if (homePackageName.equals("com.motorola.blur.home")) {//for motolora
                CONTENT_URI = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");
            } else {
                String authority = getLauncherAuthority(homePackageName);
                if (StringUtils.isEmpty(authority)) {
                    CONTENT_URI = Uri.parse("content://" + homePackageName + ".settings/favorites?notify=true");
                } else {
                    // Two package names use a nested favorites1/favorites path, and every other
                    // authority falls through to the plain favorites path below.
                    if (!StringUtils.isEmpty(homePackageName) && StringUtils.isEqual(homePackageName, "com.nd.android.pandahome2")
                            || StringUtils.isEqual(homePackageName, "com.nd.android.smarthome")) {
                        CONTENT_URI = Uri.parse("content://" + authority + "/favorites1/favorites/?notify=true");
                    }

                    if (CONTENT_URI == null) {
                        CONTENT_URI = Uri.parse("content://" + authority + "/favorites?notify=true");
                    }
                }
            }
        }

        ContentResolver cr = context.getContentResolver();

        if (cr == null) {
            return FlagStore.isFlagSet("54733fcd5102174eab7a96c682f0b83e");

        }

        Cursor c = null;
        boolean installedShortcut = false;
        try {
            c = cr.query(CONTENT_URI, null, null, null, null);
            if (c != null) {
                c.moveToPosition(-1);
                final int packageNameIndex = c.getColumnIndex("iconPackage");
                final int primaryIntentIndex = c.getColumnIndex("intent");

                while (c.moveToNext()) {

                    final String packageName = c.getString(packageNameIndex);
                    final String intentUri = c.getString(primaryIntentIndex);
                    boolean nameMatched;
                    boolean intentMatched;
                    // A row matches when its iconPackage is null or equals this app's package, and
                    // its intent string contains "component=" followed by that package, as in an
                    // intent for component=<package>/.MainActivity.
                    nameMatched = (packageName == null || packageName.equals(context.getPackageName()));
                    intentMatched = (intentUri != null && intentUri.contains("component="
                            + context.getPackageName()));
                    if (nameMatched && intentMatched) {
                        installedShortcut = true;
                        break;
                    }
                }
                c.close();
            } else {
                return FlagStore.isFlagSet("54733fcd5102174eab7a96c682f0b83e");
            }

        } catch (Exception e) {
            // Any failure during the query counts as no shortcut, so addShortcut will still send
            // the install broadcast.
            return false;

        }
        return installedShortcut;
    }

    /**
     * query the home list
     */
    private static List<String> getHomePackages(Context context) {
        // Collects the package name of every activity that resolves MAIN/HOME. It returns null
        // rather than an empty list when none resolves or the query throws, and
        // findRunningHomePackage treats null the same as empty.
        List<String> names = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
                    intent, 0);
            if (resolveInfo.size() != 0) {
                names = new ArrayList<String>();
            }
            int size = resolveInfo.size();
            for (int i = 0; i < size; i++) {
                names.add(resolveInfo.get(i).activityInfo.packageName);
            }
        } catch (Exception e) {
            names = null;
        }
        return names;
    }

    /**
     * A home package counts as running when some task among the first 100 returned has both its
     * top and base activity in that package, and the package with the smallest task index wins.
     * For home packages [A, B] with A at task 3 and B at task 1, the result is B. An exception
     * ends the search and returns whatever was found so far.
     */
    @SuppressWarnings("deprecation")
    private static String findRunningHomePackage(Context context, List<String> home) {
        String result = null;
        if (context != null) {
            if (home == null || home.isEmpty())
                return null;
            try {
                ActivityManager am = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);

                List<ActivityManager.RunningTaskInfo> task2 = am
                        .getRunningTasks(100);
                int i = -1;
                for (String pkg : home) {
                    for (int j = 0, size = task2.size(); j < size; j++) {
                        ActivityManager.RunningTaskInfo info = task2.get(j);
                        if (info.topActivity.getPackageName().equals(pkg) && info.baseActivity.getPackageName().equals(pkg)) {
                            if ((i == -1) || (j < i)) {
                                i = j;
                                result = pkg;
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * Picks an authority from the launcher's content providers. For two specific package names it
     * takes the provider whose authority equals the package name. Otherwise it takes the first
     * exported provider whose read permission contains READ_SETTINGS and whose write permission is
     * empty or contains WRITE_SETTINGS, and failing that, the first provider. Returns null when
     * there are no providers or the lookup fails.
     */
    private static String getLauncherAuthority(String packageName) {
        try {
            // Nonzero flags make this a live PackageManager query. getInstance still runs first
            // and, on first use, loads the installed-package list and registers the package-change
            // receiver.
            PackageInfo info = PackageInfoCache.getInstance().getPackageInfo2(packageName, PackageManager.GET_PROVIDERS);
            ProviderInfo provider = null;
            if (info != null && info.providers != null && info.providers.length > 0) {
                ProviderInfo[] providers = info.providers;
                if (StringUtils.isEqual(packageName, "com.baidu.launcher")) {
                    for (int i = 0; i < providers.length; i++) {
                        if (providers[i] != null && StringUtils.isEqual("com.baidu.launcher", providers[i].authority)) {
                            provider = providers[i];
                            break;
                        }
                    }
                } else if (StringUtils.isEqual(packageName, "com.baidu.home2")) {
                    for (int i = 0; i < providers.length; i++) {
                        if (providers[i] != null && StringUtils.isEqual("com.baidu.home2", providers[i].authority)) {
                            provider = providers[i];
                            break;
                        }
                    }
                }
                if (provider == null) {
                    for (int i = 0; i < providers.length; i++) {
                        ProviderInfo p = providers[i];
                        if (!StringUtils.isEmpty(p.readPermission) && p.exported && p.readPermission.contains("READ_SETTINGS")) {
                            if (StringUtils.isEmpty(p.writePermission)
                                    || (p.writePermission.contains("WRITE_SETTINGS"))) {
                                provider = p;
                                break;
                            }
                        }
                    }
                    if (provider == null) {
                        provider = providers[0];
                    }
                }
            }
            if (provider != null) {
                return provider.authority;
            }
        } catch (Exception e) {
            ExceptionUtils.logException(e);
        }
        return null;
    }
}
