/*
 * Receives headset plug broadcasts for an EarphoneController. When AudioManager reports a wired
 * headset, it hands over to the controller's dialog flow; otherwise it marks the model
 * disconnected and, if the feature is enabled, switches output to the loudspeaker type through
 * setTypeWithoutSave rather than setType.
 */
package com.bribeza.music.image.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.bribeza.music.model.EarphoneModel;
import com.bribeza.music.model.EarphoneType;

final class HeadsetReceiver extends BroadcastReceiver {
    final EarphoneController controller;

    HeadsetReceiver(EarphoneController earphoneController) {
        this.controller = earphoneController;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Null intents, null actions and any other action are ignored.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
            AudioManager audioManager = (AudioManager) context.getSystemService("audio");
            if (audioManager.isWiredHeadsetOn()) {
                this.controller.showEarphoneDialog();
                return;
            }
            EarphoneModel instance = EarphoneModel.getInstance();
            instance.notifyDisconnected();
            if (instance.isFeatureEnabled()) {
                instance.setTypeWithoutSave(EarphoneType.LOADSPEAKER);
            }
        }
    }
}
