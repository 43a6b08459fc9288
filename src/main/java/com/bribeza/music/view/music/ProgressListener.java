/*
 * Single-method callback that receives an integer progress value.
 */
package com.bribeza.music.view.music;

public interface ProgressListener {
	public void onProgress(int progress);
}
