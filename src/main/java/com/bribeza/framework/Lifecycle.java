/*
 * Start, stop, pause, resume and destroy callbacks, which ScreenManager implements.
 */
package com.bribeza.framework;

/**
 * 生命支周期
 *
 */
public interface Lifecycle {

    void onStart();

    void onStop();

    void onPause();

    void onResume();

    void onDestroy();
}
