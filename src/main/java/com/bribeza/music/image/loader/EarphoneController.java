/*
 * Reacts to wired-headset plug-ins by choosing between asking the user for an earphone type,
 * toasting the saved type, applying it silently, or doing nothing. showEarphoneDialog decides this
 * from stored preferences: how often the dialog has been shown, a never-ask flag, whether the
 * feature is on, and how often the toast has been shown. register attaches the HeadsetReceiver
 * held in receiver to the activity for headset plug broadcasts, and that receiver calls back into
 * showEarphoneDialog. A choice made in the dialog is written to EarphoneModel and followed by a
 * setup dialog.
 */
package com.bribeza.music.image.loader;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.bribeza.base.util.SharedPrefsHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.widget.EarphoneTypeDialog;
import com.bribeza.framework.widget.OnEarphoneSelectedListener;
import com.bribeza.music.MainController;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.EarphoneModel;
import com.bribeza.music.model.EarphoneType;
import com.bribeza.music.model.SingletonKey;
import com.bribeza.music.model.SingletonKeyHolder;
import com.bribeza.music.popup.YoloToast;
import com.bribeza.music.view.earphonesetup.EarphoneSetupDialog;

public final class EarphoneController {
    public BroadcastReceiver receiver = new HeadsetReceiver(this);
    public MainController host;
    public Activity activity;

    public EarphoneController(MainController main) {
        this.host = main;
        this.activity = main.getActivity();
    }

    public final void showEarphoneDialog() {
        final SingletonKey singletonKey = SingletonKeyHolder.getKey();
        final EarphoneModel earphoneModel = EarphoneModel.getInstance();
        earphoneModel.notifyConnected();
        int showNum = SharedPrefsHelper.getInt("earphone_dialog_count");
        // 0: nothing, 1: ask for the earphone type, 2: toast the saved type, 3: apply the saved type silently
        int showTag;
        // Worked cases: count 0 with the feature off gives 1; count 1 with the feature on and a
        // toast count of 1 gives 2, and at a toast count of 2 it gives 0; count 3 or more never
        // asks again, giving 3 with the feature on and 0 otherwise.
        if (showNum >= 3) {
            if (SharedPrefsHelper.getBoolean("earphone_feature_toggle", false)) {
                showTag = 3;
            } else {
                showTag = 0;
            }
        } else {
            if (showNum <= 0) {
                if (SharedPrefsHelper.getBoolean("earphone_feature_toggle", false)) {
                    showTag = 3;
                } else {
                    showTag = 1;
                }
            } else if (SharedPrefsHelper.getBoolean("earphone_dialog_never", false)) {
                if (SharedPrefsHelper.getBoolean("earphone_feature_toggle", false)) {
                    showTag = 3;
                } else {
                    showTag = 0;
                }
            } else if (SharedPrefsHelper.getBoolean("earphone_feature_toggle", false)) {
                if (SharedPrefsHelper.getInt("earphone_toast_count") >= 2) {
                    showTag = 0;
                } else {
                    showTag = 2;
                }
            } else {
                showTag = 1;
            }
        }
        switch (showTag) {
            case 1:
                EarphoneTypeDialog dialog = new EarphoneTypeDialog(this.activity);
                dialog.listener = new OnEarphoneSelectedListener() {
                    @Override
                    public final void onSelected(int chosenPos, boolean disNext) {
                        String msg = "onChoose: " + chosenPos + " ," + disNext;
                        // -1 means no type was chosen, so neither the model nor the setup dialog
                        // is touched; the never-ask choice is still honoured below.
                        if (chosenPos != -1) {
                            EarphoneModel model = EarphoneModel.getInstance();
                            model.saveFeatureEnabled(true);
                            // Positions 0 to 3 map to the four types, and any other position
                            // stores NONE.
                            switch (chosenPos) {
                                case 0:
                                    model.setType(EarphoneType.IN_EAR);
                                    break;
                                case 1:
                                    model.setType(EarphoneType.HALF_IN_EAR);
                                    break;
                                case 2:
                                    model.setType(EarphoneType.OVER_EAR);
                                    break;
                                case 3:
                                    model.setType(EarphoneType.LOADSPEAKER);
                                    break;
                                default:
                                    model.setType(EarphoneType.NONE);
                                    break;
                            }
                            EarphoneSetupDialog setupDialog = new EarphoneSetupDialog(activity);
                            setupDialog.dialog.dialog.show();
                            StatsReporter.reportSeCompleteDialog();
                        }
                        if (disNext) {
                            SharedPrefsHelper.putBoolean("earphone_dialog_never", true);
                        }
                    }
                };
                StatsReporter.reportSeDialogShown();
                dialog.dialog.dialog.show();
                // The count rises each time the dialog is shown, whatever the user picks, so after
                // three showings (counts 0, 1, 2) it is no longer offered.
                SharedPrefsHelper.putInt("earphone_dialog_count", SharedPrefsHelper.getInt("earphone_dialog_count") + 1);
                return;
            case 2:
                EarphoneType earphoneType = EarphoneModel.loadSavedType();
                String typeStr = earphoneType.getDisplayName();
                YoloToast.makeText(this.activity, this.activity.getString(R.string.earphone_mode_toast, new Object[]{typeStr}), 0).toast.show();
                earphoneModel.setType(earphoneType);
                // Each toast raises the toast count, which limits the toast to two showings before
                // the branch above gives 0.
                SharedPrefsHelper.putInt("earphone_toast_count", SharedPrefsHelper.getInt("earphone_toast_count") + 1);
                return;
            case 3:
                // A saved type of NONE falls back to HALF_IN_EAR instead of being applied.
                if (EarphoneModel.loadSavedType() != EarphoneType.NONE) {
                    earphoneModel.setType(EarphoneModel.loadSavedType());
                    return;
                } else {
                    earphoneModel.setType(EarphoneType.HALF_IN_EAR);
                    return;
                }
            default:
                return;
        }
    }

    public final void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HEADSET_PLUG");
        // The headset plug broadcast is sticky, so registering also delivers the current plug
        // state right away.
        this.activity.registerReceiver(this.receiver, filter);
    }
}
