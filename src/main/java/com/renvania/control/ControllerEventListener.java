/*
 * WifiStateReceiver passes on, through this callback, the SSID of each network Wi-Fi connects to.
 * The SSID is stripped of quotes and may be null.
 */
package com.renvania.control;

/**
 * Told by WifiStateReceiver which network this device has joined.
 */
interface ControllerEventListener {
    void onSsidChanged(String ssid);
}
