/*
 * Callback for connection events that the transfer controller forwards.
 */
package com.renvania.control;

public interface NetworkStateListener {
    void onNetworkStateChanged(int event);
}
