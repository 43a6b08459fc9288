/*
 * Each time the timer fires, asks the SearchFriendActivity's wifiHelper scanner to start a scan,
 * using the activity reference captured at construction.
 */
package com.renvania;

import java.util.TimerTask;

final class ScanTimerTask extends TimerTask
{
	final SearchFriendActivity activity;

	@Override
	public final void run()
	{
		activity.wifiHelper.scanner.startScan();
	}

	private ScanTimerTask(SearchFriendActivity searchfriendactivity)
	{
		activity = searchfriendactivity;
	}

	ScanTimerTask(SearchFriendActivity searchfriendactivity, byte unused)
	{
		this(searchfriendactivity);
	}
}
