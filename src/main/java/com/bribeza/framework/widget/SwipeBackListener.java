package com.bribeza.framework.widget;

/**
 * The listener slot of SwipeBackView. Nothing in the app registers one, and the view hands it
 * nothing, so it declares no callback.
 */
public interface SwipeBackListener {
}
