/*
 * Keeps boolean switches keyed by integer id in a process-wide singleton map. load fills id 131073
 * from preferences and id 131074 from a FlagStore flag. save writes every entry back to
 * preferences under a key built from the id. Unknown ids read as false, so isEnabled returns false
 * for every switch until load or setEnabled has run.
 */
package com.bribeza.music.model;

import android.annotation.SuppressLint;
import android.util.SparseArray;

import com.bribeza.base.FlagStore;
import com.bribeza.base.util.SharedPrefsHelper;

public class FeatureSwitches {
    private static final String TAG = FeatureSwitches.class.getSimpleName();
    private static FeatureSwitches instance = null;
    private SparseArray values = new SparseArray();

    public static FeatureSwitches getInstance() {
        if (instance == null) {
            instance = new FeatureSwitches();
        }
        return instance;
    }

    /**
     * Clears the map and drops the singleton, so the next getInstance starts empty and needs load
     * again; it dereferences instance without a null check.
     */
    public static void release() {
        instance.values.clear();
        instance.values = null;
        instance = null;
    }

    @SuppressLint({"UseSparseArrays"})
    private FeatureSwitches() {
    }

    public final boolean isEnabled(int i) {
        Boolean bool = (Boolean) this.values.get(i);
        if (bool == null) {
            return false;
        }
        return bool.booleanValue();
    }

    /**
     * Returns false for an empty map, for example before load.
     */
    public final boolean hasAnyEnabled() {
        for (int i = 0; i < this.values.size(); i++) {
            if (((Boolean) this.values.valueAt(i)).booleanValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: 131073 is 0x20001, giving "__rdm__20001".
     */
    private static String toKey(int i) {
        return "__rdm__" + Integer.toHexString(i);
    }

    /**
     * 131073 defaults to true when no preference is stored; 131074 is always the inverse of the
     * FlagStore flag, never a saved preference.
     */
    public final void load() {
        boolean booleanValue = Boolean.valueOf(SharedPrefsHelper.getBoolean(toKey(131073), true)).booleanValue();
        setEnabled(131073, booleanValue);
        if (FlagStore.readBoolean("34ce47b484789e6b8a60b76d32019dd3")) {
            putValue(131074, false);
        } else {
            putValue(131074, true);
        }
    }

    /**
     * Writes every entry, including 131074, which load recomputes from the flag instead of reading
     * back.
     */
    public final void save() {
        for (int i = 0; i < this.values.size(); i++) {
            int keyAt = this.values.keyAt(i);
            Boolean bool = (Boolean) this.values.valueAt(i);
            SharedPrefsHelper.putBoolean(toKey(keyAt), bool.booleanValue());
        }
    }

    /**
     * For 131074 the passed z is ignored and the value is derived from the flag exactly as in
     * load; every other id stores z as given.
     */
    public final void setEnabled(int i, boolean z) {
        if (i == 131074) {
            if (FlagStore.readBoolean("34ce47b484789e6b8a60b76d32019dd3")) {
                putValue(131074, false);
            } else {
                putValue(131074, true);
            }
        } else {
            putValue(i, z);
        }
    }

    private void putValue(int i, boolean z) {
        this.values.put(i, z);
    }
}
