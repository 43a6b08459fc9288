/*
 * Dismissal callback, adapted from DialogInterface.OnDismissListener by AlertDialogBuilder.
 */
package com.bribeza.framework.widget.dialog;

public interface DismissCallback {

	/**
	 * 在任何原因导致窗口Dismiss时，该接口将被调用（包括调用了CancelableDialog.dismiss()）
	 */
	public void onDismiss();
}
