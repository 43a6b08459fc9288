/*
 * Base for dialog builders, holding the Context and the dialog theme style, which defaults to
 * Shalog.
 */
package com.bribeza.framework.widget.dialog;

import android.content.Context;

import com.bribeza.music.gp.R;

public abstract class BaseDialogBuilder {

	Context context;
	int style = R.style.Shalog;

	public BaseDialogBuilder(Context context, int style) {
		this.context = context;
	}

}
