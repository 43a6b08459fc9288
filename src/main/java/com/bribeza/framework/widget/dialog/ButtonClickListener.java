package com.bribeza.framework.widget.dialog;

/**
 * Called before auto-dismiss, so the host's views are still reachable inside it.
 */
public interface ButtonClickListener {

	/**
	 * 当用户点击"确定","取消",中立按钮时该接口将被调用
	 * 
	 * @param host
	 *            Dialog窗口
	 */
	public void onClick(DialogHost host);
}
