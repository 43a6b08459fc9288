/*
 * Decides once per process whether this run is a fresh install or an upgrade. It compares the
 * current version code, and the fixed version name and build sequence, with those saved in the
 * install_info_preference SharedPreferences. Both flags use 0 for not yet computed, 1 for true and
 * -1 for false. The first query sets both flags. reset returns them to 0, so the next query reads
 * the preferences again.
 */
package com.bribeza.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bribeza.base.FlagStore;

public final class InstallTracker {
    public static int upgradeFlag = 0;
    private static int newInstallFlag = 0;
    private static int defaultVersionCode = -100000;

    private static void updateInstallInfo(Context context) {
        if (context != null) {
            int versionCode = AppContext.getVersionCode();
            SharedPreferences sharedPreferences = context.getSharedPreferences("install_info_preference", 0);
            // A missing is_new_install key counts as a new install. That first run records the
            // current values, so an upgrade can only be detected from the following run on.
            if (sharedPreferences.getBoolean("is_new_install", true)) {
                newInstallFlag = 1;
                upgradeFlag = -1;
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putBoolean("is_new_install", false);
                edit.putInt("version_code", versionCode);
                edit.putString("version_name", "2.0.0.0");
                edit.putString("build_seq", "201511091830");
                FlagStore.commitEditor(edit);
                return;
            }
            newInstallFlag = -1;
            int lastVersionCode = sharedPreferences.getInt("version_code", 0);
            String lastVersionName = sharedPreferences.getString("version_name", "");
            String lastBuildSeq = sharedPreferences.getString("build_seq", "");
            // A current code of 0 or less, which getVersionCode returns on failure, never counts
            // as changed. Example: saved 5 and current 6 give 1, while saved 5 and current 0 give
            // 0.
            int codeChanged = (versionCode == lastVersionCode || versionCode <= 0) ? 0 : 1;
            boolean nameChanged = !lastVersionName.equals("2.0.0.0");
            boolean seqChanged = lastBuildSeq.equals("201511091830") ? false : true;
            if (codeChanged == 0) {
                if (!(nameChanged || seqChanged)) {
                    upgradeFlag = -1;
                    return;
                }
            }
            // Reached when any of the three values differs; the report carries the previously
            // saved values.
            StatsReporter.reportUpgradeVersion(lastVersionCode, lastVersionName, lastBuildSeq);
            if ("official".equals("gp")) {
                StatsReporter.reportUpgrade("success");
            }
            upgradeFlag = 1;
            SharedPreferences.Editor edit2 = sharedPreferences.edit();
            // Only changed values are rewritten. The previous code and name are kept under last_
            // keys, but the previous build sequence is not.
            if (codeChanged != 0) {
                edit2.putInt("version_code", versionCode);
                edit2.putInt("last_version_code", lastVersionCode);
            }
            if (nameChanged) {
                edit2.putString("version_name", "2.0.0.0");
                edit2.putString("last_version_name", lastVersionName);
            }
            if (seqChanged) {
                edit2.putString("build_seq", "201511091830");
            }
            FlagStore.commitEditor(edit2);
        }
    }

    public static boolean isNewInstall(Context context) {
        boolean result = true;
        if (newInstallFlag == 0) {
            // With a null context nothing is computed and the flag stays 0. This call then returns
            // false, and the next call tries again.
            updateInstallInfo(context);
        }
        if (newInstallFlag != 1) {
            result = false;
        }
        return result;
    }

    public static boolean isVersionUpgraded(Context context) {
        boolean result = true;
        if (upgradeFlag == 0) {
            updateInstallInfo(context);
        }
        if (upgradeFlag != 1) {
            result = false;
        }
        return result;
    }

    /**
     * Clears only the cached flags; the stored preferences are untouched.
     */
    public static void reset() {
        newInstallFlag = 0;
        upgradeFlag = 0;
    }
}
