/*
 * Callbacks EarphoneModel delivers to its weakly held listener, when still alive.
 */
package com.bribeza.music.model;

public interface EarphoneListener {
    void onConnected();

    void onDisconnected();

    void onTypeChanged(EarphoneType earphoneType);
}
