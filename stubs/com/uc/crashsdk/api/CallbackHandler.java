// Stand-in (stubs/) for the crash SDK's app callback, outside code that can't be had.
package com.uc.crashsdk.api;

/**
 * Stand-in for the crash SDK's app callback (the SDK can't be had): told of a crash, and asked
 * for the text to put under a key in the crash log.
 */
public interface CallbackHandler {
    void onCrash();

    String onGetCallbackInfo(String key);
}
