/*
 * Minimal handle given to callbacks, allowing view lookup inside the dialog and dismissal.
 */
package com.bribeza.framework.widget.dialog;

import android.view.View;

public interface DialogHost {

	public View findViewById(int id);

	public void dismiss();
}
