/*
 * Single-method callback, onComplete, with no arguments and no return value.
 */
package com.bribeza.music.view.music;

public interface LyricCompleteListener {
	public void onComplete();
}
