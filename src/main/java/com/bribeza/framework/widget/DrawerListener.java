package com.bribeza.framework.widget;

/**
 * The listener slot of SmartDrawer. Nothing in the app registers one, and the drawer hands it
 * nothing, so it declares no callback.
 */
public interface DrawerListener {
}
