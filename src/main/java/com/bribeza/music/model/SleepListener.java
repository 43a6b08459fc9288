/*
 * Receives the remaining sleep time in milliseconds, or -1 when none.
 */
package com.bribeza.music.model;

public interface SleepListener {
	void onRemainingTime(long millis);
}
