/*
 * Keeps one process-wide CallbackHandler, set by CrashApiImpl during construction, and routes
 * crash notices and info lookups to it. Every call is a no-op or returns a default while no
 * handler is set.
 */
package com.uc.crashsdk;

import com.uc.crashsdk.api.CallbackHandler;

/**
 * <p>
 * 应用程序回调分发器。
 * 在需要触发回调时，统一通过分发器进行调用。
 * </p>
 */
public final class CallbackDispatcher {

    private static CallbackHandler callback = null;

    public static void setCallback(CallbackHandler cb) {
        callback = cb;
    }

    /**
     * 通知应用程序即将产生崩溃。
     */
    public static void notifyCrash() {
        if (callback != null) {
            callback.onCrash();
        }
    }

    public static void prepareCallback() {
        if (callback != null) {
            CallbackHandler handler = callback;
        }
    }

    public static boolean hasCallback() {
        if (callback != null) {
            CallbackHandler handler = callback;
        }
        return false;
    }

    /**
     * 获取回调信息。
     *
     * @param key
     *            键名。
     * @return 键相关的信息。
     */
    public static String getCallbackInfo(String key) {
        // Returns an empty string rather than null when no handler is registered.
        // JNIBridge.safeGetCallbackInfo wraps this call so that exceptions thrown by the handler
        // become text.
        return callback != null ? callback.onGetCallbackInfo(key) : "";
    }

}
