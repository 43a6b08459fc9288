/*
 * Handles OK in the delete dialog. It reads the dialog's radio button and posts a state-change
 * event only if the check differs from the state captured when this listener was built. It then
 * always posts a second event carrying the stored short code.
 */
package com.bribeza.music;

import android.widget.RadioButton;

import com.bribeza.base.util.EventBusHelper;
import com.bribeza.framework.widget.dialog.ButtonClickListener;
import com.bribeza.framework.widget.dialog.DialogHost;
import com.bribeza.music.network.event.ViewEvent;
import com.bribeza.music.gp.R;

/**
 * OK button of the delete-download dialog. It compares the radio button with its state when
 * the dialog opened.
 */
final class DeleteDownloadConfirmListener implements ButtonClickListener {

	final MainFragmentManager manager;
	final boolean wasChecked;
	final short code;

	/**
	 * flag must be the radio button's checked state when the dialog was created, because onClick
	 * compares against it.
	 */
	DeleteDownloadConfirmListener(MainFragmentManager data, boolean flag, short code1) {
		manager = data;
		wasChecked = flag;
		code = code1;
	}

	@Override
	public final void onClick(DialogHost host) {
		boolean isChecked = ((RadioButton) host
				.findViewById(R.id.shalog_radiobutton))
				.isChecked();
		// A ViewEvent with the new state is posted only when the user changed it.
		if (wasChecked != isChecked)
			EventBusHelper.postEvent(new ViewEvent(isChecked));
		// Posted on every OK, changed or not, with the stored code.
		EventBusHelper.postEvent(new ViewEvent(8, code, null));
	}

}
