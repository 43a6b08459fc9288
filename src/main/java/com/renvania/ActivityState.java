/*
 * Holds an index and a ready flag next to the MainActivity it was built for.
 */
package com.renvania;

final class ActivityState
{
	int index;
	boolean ready;
	final MainActivity activity;
	
	ActivityState(MainActivity mainactivity)
	{
		activity = mainactivity;
	}
}
