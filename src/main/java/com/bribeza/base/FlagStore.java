/*
 * Persists flags, counters, longs and strings in one private SharedPreferences file, and keeps
 * booleans written by setFlag in an in-memory map that is checked before disk. init must run
 * first, since every read and write goes through prefs, which only init assigns. Every write
 * passes through commitEditor, which prefers the asynchronous apply and falls back to a
 * synchronous commit.
 */
package com.bribeza.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.bribeza.base.util.ExceptionUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class FlagStore {
    /**
     * Guarded by synchronizing on itself; holds only values written by setFlag, never values read
     * from disk.
     */
    private static final Map cache = new HashMap();
    private static Method applyMethod = null;
    private static SharedPreferences prefs;
    private static boolean initialized;

    // apply() is looked up reflectively; commitEditor falls back to commit() when it cannot be used
    static {
        try {
            applyMethod = SharedPreferences.Editor.class.getDeclaredMethod("apply", new Class[0]);
        } catch (Throwable e) {
            ExceptionUtils.logException(e);
        }
    }

    /**
     * Checks the cache first, then disk only if the key exists there; a value read from disk is
     * returned but not cached. A null or empty key, a missing key, or a stored non-boolean that
     * makes getBoolean throw all yield false.
     */
    public static boolean isFlagSet(String key) {
        boolean isFlagSet = false;
        if (!(key == null || key.length() == 0)) {
            Boolean cachedValue;
            synchronized (cache) {
                cachedValue = (Boolean) cache.get(key);
            }
            if (cachedValue == null && prefs.contains(key)) {
                try {
                    cachedValue = Boolean.valueOf(prefs.getBoolean(key, false));
                } catch (Exception e) {
                }
            }
            if (cachedValue == null) {
                isFlagSet = false;
            } else {
                isFlagSet = cachedValue.booleanValue();
            }
        }
        return isFlagSet;
    }

    public static boolean setFlag(String key, boolean isFlagSet) {
        return storeFlag(key, isFlagSet);
    }

    /**
     * Updates the cache before persisting, so isFlagSet sees the new value at once even while
     * apply is still writing. Returns the stored value, or false for a null or empty key without
     * touching storage.
     */
    private static boolean storeFlag(String key, boolean value) {
        if (key == null || key.length() == 0) {
            value = false;
        } else {
            synchronized (cache) {
                cache.put(key, Boolean.valueOf(value));
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            commitEditor(editor);
        }
        return value;
    }

    public static void init(Context context) {
        if (context != null && !initialized) {
            // Set once, so later init calls keep the first preferences file even if they pass
            // another context.
            initialized = true;
            // Mode 0 is Context.MODE_PRIVATE.
            prefs = context.getSharedPreferences("flags_counter", 0);
        }
    }

    @SuppressLint({"CommitPrefEdits"})
    public static int incrementCounter(String key) {
        int i = 0;
        if (!(key == null || "".equals(key))) {
            // Read-then-write: a stored 4 becomes 5 and is returned, and an absent key starts at 0
            // and returns 1.
            i = prefs.getInt(key, 0) + 1;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, i);
            commitEditor(editor);
        }
        return i;
    }

    @SuppressLint({"CommitPrefEdits"})
    public static void setLong(String key, long value) {
        if (key != null && !"".equals(key)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            commitEditor(editor);
        }
    }

    public static void setInt(String key, int value) {
        if (key != null && !"".equals(key)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            commitEditor(editor);
        }
    }

    public static int readInt(String key) {
        if (key == null || "".equals(key)) {
            return 0;
        }
        return prefs.getInt(key, 0);
    }

    public static long readLong(String key) {
        if (key == null || "".equals(key)) {
            return 0;
        }
        // A null or empty key gives 0, but a valid key that is not yet stored gives -1.
        return prefs.getLong(key, -1);
    }

    /**
     * Writes only to preferences, not the cache, so a false cached earlier by setFlag still wins
     * in isFlagSet.
     */
    public static void setFlagTrue(String key) {
        if (key != null && !"".equals(key)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, true);
            commitEditor(editor);
        }
    }

    public static boolean readBoolean(String key) {
        if (key == null || "".equals(key)) {
            return false;
        }
        return prefs.getBoolean(key, false);
    }

    public static void writeString(String key, String value) {
        if (key != null && !"".equals(key)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            commitEditor(editor);
        }
    }

    public static String readString(String key) {
        if (key == null || "".equals(key)) {
            return "";
        }
        return prefs.getString(key, "");
    }

    /**
     * A null or empty key returns "" rather than defaultValue.
     */
    public static String readStringOrDefault(String key, String defaultValue) {
        if (key == null || "".equals(key)) {
            return "";
        }
        return prefs.getString(key, defaultValue);
    }

    public static void commitEditor(SharedPreferences.Editor editor) {
        if (editor != null) {
            try {
                // If the reflective lookup failed, applyMethod is null and this throws, so the
                // catch logs the error and commits synchronously instead.
                applyMethod.invoke(editor, new Object[0]);
            } catch (Throwable t) {
                ExceptionUtils.logException(t);
                editor.commit();
            }
        }
    }
}
