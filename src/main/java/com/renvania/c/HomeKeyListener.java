package com.renvania.c;

/**
 * Callbacks for {@link HomeKeyWatcher}.
 */
public interface HomeKeyListener {
	
    public void onPressed();
    public void onReleased();
}
