/*
 * Final concrete dialog type built by AlertDialogBuilder; it adds nothing to CancelableDialog.
 */
package com.bribeza.framework.widget.dialog;

import android.content.Context;

public final class StandardDialog extends CancelableDialog {

	protected StandardDialog(Context context, int style) {
		super(context, style);
	}
}
