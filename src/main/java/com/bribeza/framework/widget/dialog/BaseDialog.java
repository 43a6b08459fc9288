/*
 * Holds an Android Dialog together with the inflated shalog_view root and exposes view lookup and
 * dismissal through DialogHost. The package-visible dismissed flag is read by the builder's button
 * handlers.
 */
package com.bribeza.framework.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bribeza.music.gp.R;

public class BaseDialog implements DialogHost {

	public Dialog dialog;
	public View contentView;
	boolean dismissed;

	protected BaseDialog(Context context, int layoutId, int style) {
		dialog = new Dialog(context, style);
		contentView = LayoutInflater.from(context).inflate(R.layout.shalog_view,
				null);
		dialog.setContentView(contentView);
	}

	@Override
	public final View findViewById(int id) {
		return contentView.findViewById(id);
	}

	/**
	 * Sets dismissed before closing so that handlers ignore later clicks. contentView is cleared,
	 * so findViewById is only usable before dismissal.
	 */
	@Override
	public final void dismiss() {
		dismissed = true;
		contentView = null;
		dialog.dismiss();
	}
}
