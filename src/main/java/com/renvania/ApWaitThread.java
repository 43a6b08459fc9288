/*
 * Polls the activity's hotspot every 300 ms until it reports state 13, restarting the access point
 * with the stored config while it stays down, then reports to the activity's handler.
 */
package com.renvania;

import android.util.Log;

import com.renvania.c.AppFlags;
import com.renvania.c.SettingsStore;

final class ApWaitThread extends Thread
{
	final WaitFriendActivity activity;

	@Override
	public final void run()
	{
		super.run();
		int retries = 0;
		int ticks = 0;
		// 13: the access point is enabled
		while(!isInterrupted() && activity.hotspot.getState() != 13)
		{
			if(AppFlags.enabled)
			{
				String tag = WaitFriendActivity.TAG;
			}
			try
			{
				Thread.sleep(300L);
			}
			catch(InterruptedException interruptedexception)
			{
				// Restores the interrupt flag so the loop condition sees isInterrupted() and
				// leaves the loop.
				interrupt();
			}
			// Twenty 300 ms ticks is about 6 s per attempt. After three restarts, the fourth
			// timeout makes retries 4, so message 3 is sent and the thread ends about 24 s in.
			if(++ticks < 20)
				continue;
			if(++retries > 3)
			{
				activity.handler.sendEmptyMessage(3);
				return;
			}
			if(activity.hotspot.getState() != 13 && AppFlags.enabled)
				Log.e(WaitFriendActivity.TAG, "setup ap fail, try again");
			activity.startAp(SettingsStore.getApConfig(activity));
			ticks = 0;
		}
		// Reached both when the state becomes 13 and when the thread was interrupted.
		activity.handler.sendEmptyMessage(1);
	}

	private ApWaitThread(WaitFriendActivity waitfriendactivity)
	{
		activity = waitfriendactivity;
	}

	ApWaitThread(WaitFriendActivity waitfriendactivity, byte unused)
	{
		this(waitfriendactivity);
	}
}
