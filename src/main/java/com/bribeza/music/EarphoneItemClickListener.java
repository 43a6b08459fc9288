/*
 * Handles a pick in the equalizer dialog's list. The row is marked selected, and its id is wrapped
 * in a WidthEvent. The EarphoneModel singleton is updated from that event's what field before the
 * event is posted on the event bus.
 */
package com.bribeza.music;

import android.view.View;
import android.widget.AdapterView;

import com.bribeza.base.util.EventBusHelper;
import com.bribeza.music.image.loader.EarphoneController;
import com.bribeza.music.network.event.WidthEvent;
import com.bribeza.music.model.EarphoneModel;
import com.bribeza.music.model.EarphoneType;
import com.bribeza.music.view.music.EqualizerDialog;

final class EarphoneItemClickListener implements
		AdapterView.OnItemClickListener {

	final MainController controller;
	final EqualizerDialog dialog;

	EarphoneItemClickListener(MainController visibility,
			EqualizerDialog equalizerDialog) {
		controller = visibility;
		dialog = equalizerDialog;
	}

	@Override
	public final void onItemClick(AdapterView adapterview, View view, int i,
			long l) {
		dialog.setSelectedIndex(i);
		// The long row id is narrowed to int, so only its low 32 bits reach the event.
		WidthEvent width = new WidthEvent((int) l);

		EarphoneController helper = controller.earphoneController;
		int id = width.what;
		EarphoneModel model = EarphoneModel.getInstance();

		// Id 2048 changes things only when the feature was off. With no wired headset, the type
		// becomes LOADSPEAKER without being saved; with one, it becomes the saved type, or
		// HALF_IN_EAR when none is saved.
		if (id == 2048) {
			if (!model.isFeatureEnabled()) {
				model.saveFeatureEnabled(true);
				if (!model.isWiredHeadsetOn()) {
					model.setTypeWithoutSave(EarphoneType.LOADSPEAKER);
				} else if (EarphoneModel.loadSavedType() != EarphoneType.NONE) {
					model.setType(EarphoneModel.loadSavedType());
				} else {
					model.setType(EarphoneType.HALF_IN_EAR);
				}
			}
		} else {
			// Any other id turns the feature off and sets the equalizer back to mode 0.
			model.saveFeatureEnabled(false);
			helper.host.logStack().getMusicModel()
					.getPlayback().setEqualizer(0);
		}

		// Posted on both branches, after the model changes above.
		EventBusHelper.postEvent(width);
	}

}
