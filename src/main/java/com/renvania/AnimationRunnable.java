/*
 * When run, starts the animation at position index on MainActivity's primary views when mode is 0,
 * or on its secondary views when mode is 1; any other mode does nothing.
 */
package com.renvania;

final class AnimationRunnable implements Runnable
{
	int index;
	int mode;
	MainActivity activity;
	@Override
	public final void run()
	{
        switch(mode)
        {
            default:
                return;
            case 0:
            	activity.primaryViews[index].startAnimation(activity.primaryAnimations[index]);
                return;
            case 1:
            	activity.secondaryViews[index].startAnimation(activity.secondaryAnimations[index]);
                break;
        }
	}
}
