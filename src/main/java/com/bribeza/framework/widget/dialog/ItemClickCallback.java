package com.bribeza.framework.widget.dialog;

import android.widget.AdapterView;

/**
 * Item clicks never auto-dismiss; call host.dismiss() yourself if needed.
 */
public interface ItemClickCallback {

	/**
	 * 当用户点击了对话框中的某一项时，该回调将被触发
	 * 
	 * @param host
	 *            Dialog窗口
	 * @param parent
	 * @param position
	 */
	public void onItemClick(DialogHost host, AdapterView parent, int position);

}
