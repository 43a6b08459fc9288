/*
 * Reads and writes single preference values. getString takes a context and a file name on each
 * call, while the boolean and int methods use the static context and one fixed file name and write
 * through FlagStore.commitEditor. Every call overwrites the shared static prefs field, and each
 * put also overwrites the editor field.
 */
package com.bribeza.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bribeza.base.FlagStore;

public final class SharedPrefsHelper {

    /**
     * Must be assigned before putBoolean, getBoolean, putInt or getInt are used. While it is null,
     * the puts do nothing and the gets return their default, which is 0 for getInt.
     */
    public static Context context = null;

    public static SharedPreferences prefs = null;

    public static SharedPreferences.Editor editor = null;

    /**
     * Returns defVal when the context is null, the key is absent, or reading throws, for instance
     * when the value stored under that name is not a String.
     */
    public static String getString(Context context, String sharedPrefName, String name, String defVal) {
        String string = defVal;
        try {
            if (context != null) {
                prefs = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
                if (prefs != null) {
                    string = prefs.getString(name, defVal);
                }
            }
        } catch (Throwable e) {
            ExceptionUtils.logException(e);
        }
        return string;
    }

    public static void putBoolean(String name, boolean val) {
        if (context != null) {
            try {
                // Opens the same file that getBoolean and getInt read, so a value written here is
                // what getBoolean later returns for the same name.
                prefs = context.getSharedPreferences("9664302A405DA1820E68DD54BE1E9868", Context.MODE_PRIVATE);
                if (prefs != null) {
                    editor = prefs.edit();
                    if (editor != null) {
                        editor.putBoolean(name, val);
                        FlagStore.commitEditor(editor);
                    }
                }
            } catch (Throwable e) {
                ExceptionUtils.logException(e);
            }
        }
    }

    public static boolean getBoolean(String name, boolean defVal) {
        return getBooleanFrom(context, "9664302A405DA1820E68DD54BE1E9868", name, defVal);
    }

    private static boolean getBooleanFrom(Context context, String sharedPrefName, String name, boolean defVal) {
        boolean val = defVal;
        try {
            if (context != null) {
                prefs = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
                if (prefs != null) {
                    val = prefs.getBoolean(name, defVal);
                }
            }
        } catch (Throwable e) {
            ExceptionUtils.logException(e);
        }
        return val;
    }

    public static void putInt(String name, int val) {
        if (context != null) {
            try {
                prefs = context.getSharedPreferences("9664302A405DA1820E68DD54BE1E9868", Context.MODE_PRIVATE);
                if (prefs != null) {
                    editor = prefs.edit();
                    if (editor != null) {
                        editor.putInt(name, val);
                        FlagStore.commitEditor(editor);
                    }
                }
            } catch (Throwable e) {
                ExceptionUtils.logException(e);
            }
        }
    }

    /**
     * A missing key and a stored 0 both return 0, so callers cannot tell them apart.
     */
    public static int getInt(String name) {
        return getIntFrom(context, "9664302A405DA1820E68DD54BE1E9868", name);
    }

    private static int getIntFrom(Context context, String sharedPrefName, String name) {
        int val = 0;
        try {
            if (context != null) {
                prefs = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
                if (prefs != null) {
                    val = prefs.getInt(name, 0);
                }
            }
        } catch (Throwable e) {
            ExceptionUtils.logException(e);
        }
        return val;
    }
}
