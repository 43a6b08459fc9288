/*
 * Extends BaseDialog with cancel-callback wiring and a checkbox state field. checkBoxChecked
 * starts false and is written by AlertDialogBuilder's checkbox listeners.
 */
package com.bribeza.framework.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.bribeza.music.gp.R;

public class CancelableDialog extends BaseDialog {

	boolean checkBoxChecked = false;

	/**
	 * 取消事件监听
	 * 
	 */
	public final void setOnCancelListener(final CancelCallback cb) {
		// Replaces any earlier cancel listener. cb is called without a null check, so it must not
		// be null.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cb.onCancel();
			}
		});
	}

	protected CancelableDialog(Context context, int style) {
		super(context, R.layout.shalog_view, style);
	}

}
