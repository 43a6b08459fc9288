/*
 * Cancellation callback, adapted from DialogInterface.OnCancelListener by CancelableDialog.
 */
package com.bribeza.framework.widget.dialog;

public interface CancelCallback {

	/**
	 * 当对话框被取消（例如用户点击Android设备上的“返回键”）时，该接口将被调用
	 */
	public void onCancel();
}
