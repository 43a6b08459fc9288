/*
 * On each timer tick, sends message 0x101 to MainActivity's uiHandler, so the work it triggers
 * runs on that handler's thread rather than the Timer's.
 */
package com.renvania;

import java.util.TimerTask;

final class MessageTimerTask extends TimerTask
{
	final MainActivity activity;

	@Override
	public final void run()
	{
		activity.uiHandler.sendEmptyMessage(0x101);
	}
	private MessageTimerTask(MainActivity mainactivity)
	{
		activity = mainactivity;
	}

	MessageTimerTask(MainActivity mainactivity, byte unused)
	{
		this(mainactivity);
	}
}
