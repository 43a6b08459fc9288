/*
 * Marker for fragments that receive and host a secondary navigation bar.
 */
package com.bribeza.music.view;

import android.view.View;

/**
 * Secondary NaviBar Host
 */
public interface NaviBarHost {

	public void attachNaviBar(View child);
}
