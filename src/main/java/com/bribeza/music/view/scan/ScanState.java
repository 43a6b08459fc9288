/*
 * Two hooks a scan-screen phase implements, taking no arguments and returning nothing.
 */
package com.bribeza.music.view.scan;

/**
 * One phase of the scan screen (prepare, scanning, finished). The state object is also the
 * handler ScanTask posts its messages to.
 */
interface ScanState {
    void onEnter();

    void onExit();
}
