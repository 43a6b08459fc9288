/*
 * Tracks which earphone type is active and turns the earphone feature on or off, storing both in
 * shared preferences. A caller gets the lazy singleton, calls attach to supply the controller and
 * activity, then restoreState; headset checks and equalizer calls depend on attach having run.
 * Type changes go through applyType. applyType does nothing while the feature is off, otherwise
 * stores the type, can persist it, calls setEqualizer(2048) on playback and can notify the
 * listener. getTypeOptions turns the current headset state and type into four selectable items for
 * a list.
 */
package com.bribeza.music.model;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.bribeza.base.FlagStore;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.ExceptionUtils;
import com.bribeza.base.util.SharedPrefsHelper;
import com.bribeza.music.MainController;
import com.bribeza.music.gp.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public final class EarphoneModel {
    /**
     * Lazily created by getInstance; release sets it back to null, so the next getInstance builds
     * a fresh model that needs attach again.
     */
    public static EarphoneModel instance = null;
    private MainController host;
    private Activity activity;
    private boolean featureEnabled;
    /**
     * Held weakly, so the model does not keep a listener alive; the caller must keep its own
     * reference or callbacks silently stop.
     */
    private WeakReference listener;
    private EarphoneType type = EarphoneType.NONE;

    public static EarphoneModel getInstance() {
        if (instance == null) {
            instance = new EarphoneModel();
        }
        return instance;
    }

    /**
     * Drops the controller and activity references along with the instance; safe to call when no
     * instance exists.
     */
    public static void release() {
        if (instance != null) {
            instance.host = null;
            instance.activity = null;
            instance = null;
        }
    }

    private EarphoneModel() {
    }

    public final void attach(MainController mainController) {
        this.host = mainController;
        this.activity = mainController.getActivity();
    }

    /**
     * Reads the toggle (default false) and the saved type; with the feature on, a missing headset
     * applies LOADSPEAKER without saving, so the saved headset type survives for the next plug-in.
     */
    public final void restoreState() {
        this.featureEnabled = SharedPrefsHelper.getBoolean("earphone_feature_toggle", false);
        this.type = loadSavedType();
        if (this.featureEnabled) {
            if (!isWiredHeadsetOn()) {
                applyType(EarphoneType.LOADSPEAKER, false, true);
            } else {
                applyType(this.type, false, true);
            }
        }
    }

    public final void notifyConnected() {
        if (this.listener != null && this.listener.get() != null) {
            ((EarphoneListener) this.listener.get()).onConnected();
        }
    }

    public final void notifyDisconnected() {
        if (this.listener != null && this.listener.get() != null) {
            ((EarphoneListener) this.listener.get()).onDisconnected();
        }
    }

    /**
     * Uses the activity from attach, so calling this before attach throws a NullPointerException.
     */
    public final boolean isWiredHeadsetOn() {
        return ((AudioManager) this.activity.getSystemService("audio")).isWiredHeadsetOn();
    }

    public final EarphoneType getType() {
        return this.type;
    }

    /**
     * Persists the type and notifies the listener; setTypeWithoutSave below only notifies.
     */
    public final void setType(EarphoneType earphoneType) {
        applyType(earphoneType, true, true);
    }

    public final void setTypeWithoutSave(EarphoneType earphoneType) {
        applyType(earphoneType, false, true);
    }

    /**
     * z persists the type to preferences, z2 notifies the listener. Nothing happens while the
     * feature is off; NONE is stored in the field but stops before saving, the equalizer call or
     * the callback.
     */
    public final void applyType(EarphoneType earphoneType, boolean z, boolean z2) {
        if (this.featureEnabled) {
            this.type = earphoneType;
            if (this.type != EarphoneType.NONE) {
                if (z) {
                    String typeName = this.type.name();
                    Context context = SharedPrefsHelper.context;
                    if (context != null) {
                        try {
                            // Opens the same preferences file loadSavedType reads, storing the
                            // type under "earphone_type" as its constant name.
                            if ((SharedPrefsHelper.prefs = context.getSharedPreferences("9664302A405DA1820E68DD54BE1E9868", 0)) != null
                                    && (SharedPrefsHelper.editor = SharedPrefsHelper.prefs.edit()) != null) {
                                SharedPrefsHelper.editor.putString("earphone_type", typeName);
                                FlagStore.commitEditor(SharedPrefsHelper.editor);
                            }
                        } catch (Throwable th) {
                            ExceptionUtils.logException(th);
                        }
                    }
                }
                // Runs on every non-NONE change, saved or not, and needs the controller from
                // attach.
                this.host.logStack().getMusicModel().getPlayback().setEqualizer(2048);
                if (z2 && this.listener != null && this.listener.get() != null) {
                    ((EarphoneListener) this.listener.get()).onTypeChanged(this.type);
                }
            }
        }
    }

    /**
     * Falls back to "NONE" when nothing is stored; valueOf throws IllegalArgumentException for a
     * stored string that matches no constant.
     */
    public static EarphoneType loadSavedType() {
        String defaultName = EarphoneType.NONE.name();
        return EarphoneType.valueOf(SharedPrefsHelper.getString(SharedPrefsHelper.context, "9664302A405DA1820E68DD54BE1E9868", "earphone_type", defaultName));
    }

    /**
     * Repeating the current value does nothing. Turning off saves false and calls setEqualizer(0)
     * but keeps the type field unchanged.
     */
    public final void setFeatureEnabled(boolean z) {
        if (this.featureEnabled != z) {
            if (this.featureEnabled) {
                saveFeatureEnabled(false);
                this.host.logStack().getMusicModel().getPlayback().setEqualizer(0);
                return;
            }
            // Must be saved before applyType, because applyType ignores calls while featureEnabled
            // is false.
            saveFeatureEnabled(true);
            if (isWiredHeadsetOn()) {
                // With a headset plugged in, a saved type is reused; with none saved, HALF_IN_EAR
                // is applied and persisted as the new default.
                if (loadSavedType() != EarphoneType.NONE) {
                    applyType(loadSavedType(), true, true);
                } else {
                    applyType(EarphoneType.HALF_IN_EAR, true, true);
                }
            } else {
                applyType(EarphoneType.LOADSPEAKER, false, true);
            }
        }
    }

    public final void saveFeatureEnabled(boolean z) {
        this.featureEnabled = z;
        SharedPrefsHelper.putBoolean("earphone_feature_toggle", z);
    }

    public final boolean isFeatureEnabled() {
        return this.featureEnabled;
    }

    /**
     * Item order is IN_EAR, HALF_IN_EAR, OVER_EAR, LOADSPEAKER; connected marks whether an option
     * needs a headset, and available is true when that matches the current headset state.
     */
    public final ArrayList getTypeOptions() {
        boolean z = false;
        boolean headsetOn = isWiredHeadsetOn();
        ArrayList arrayList = new ArrayList();
        EarphoneItem earphoneItem = new EarphoneItem();
        earphoneItem.label = AppContext.context.getString(R.string.in_ear);
        earphoneItem.type = EarphoneType.IN_EAR;
        earphoneItem.connected = true;
        // Example: headset plugged in gives true == true, so the three headset items are
        // available, while LOADSPEAKER gets true == false and is not.
        earphoneItem.available = headsetOn == earphoneItem.connected;
        EarphoneItem earphoneItem2 = new EarphoneItem();
        earphoneItem2.label = AppContext.context.getString(R.string.half_in_ear);
        earphoneItem2.type = EarphoneType.HALF_IN_EAR;
        earphoneItem2.connected = true;
        earphoneItem2.available = headsetOn == earphoneItem2.connected;
        EarphoneItem earphoneItem3 = new EarphoneItem();
        earphoneItem3.label = AppContext.context.getString(R.string.over_ear);
        earphoneItem3.type = EarphoneType.OVER_EAR;
        earphoneItem3.connected = true;
        earphoneItem3.available = headsetOn == earphoneItem3.connected;
        EarphoneItem earphoneItem4 = new EarphoneItem();
        earphoneItem4.label = AppContext.context.getString(R.string.loadspeaker);
        earphoneItem4.type = EarphoneType.LOADSPEAKER;
        earphoneItem4.connected = false;
        if (headsetOn == earphoneItem4.connected) {
            z = true;
        }
        earphoneItem4.available = z;
        arrayList.add(earphoneItem);
        arrayList.add(earphoneItem2);
        arrayList.add(earphoneItem3);
        arrayList.add(earphoneItem4);
        // Only the first item matching the current type is marked selected; with NONE no item is
        // selected.
        EarphoneType earphoneType2 = this.type;
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            EarphoneItem earphoneItem5 = (EarphoneItem) it.next();
            if (earphoneItem5.type == earphoneType2) {
                earphoneItem5.selected = true;
                break;
            }
        }
        return arrayList;
    }

    /**
     * Passing null clears the listener, so later notify calls do nothing.
     */
    public final void setListener(EarphoneListener earphoneListener) {
        if (earphoneListener != null) {
            this.listener = new WeakReference(earphoneListener);
        } else {
            this.listener = null;
        }
    }
}
