/*
 * Exception helpers: logException and logError both pass the throwable to checkRuntimeCause, and
 * getSimpleErrorName reduces a throwable's string form to its bare class name.
 */
package com.bribeza.base.util;

import android.os.Handler;
import android.os.Looper;

import com.bribeza.framework.NamedHandler;

/**
 * 异常相关的工具方法
 */

public final class ExceptionUtils {

    private static final Handler handler;

    static {
        // Created once when the class loads, on the main thread's looper.
        handler = new NamedHandler("ExceptionHandler", Looper.getMainLooper());
    }

    public static final void checkRuntimeCause(Throwable throwable) {
        if (throwable instanceof RuntimeException && throwable.getCause() != null) {

        }
    }

    public static final void logError(Throwable throwable) {
        checkRuntimeCause(throwable);
    }

    public static final void logException(Throwable throwable) {
        checkRuntimeCause(throwable);
    }

    /**
     * Example: "java.io.IOException: disk full" is cut at the colon to "java.io.IOException", then
     * after the last dot to "IOException". With no colon or no dot, that step is skipped, and a
     * trailing dot leaves the text as it is.
     */
    public static final String getSimpleErrorName(Throwable t) {
        String err = t.toString();
        try {
            // 去掉Exception后边的内容
            int exIndex = err.indexOf(':');
            if (exIndex > 0) {
                err = err.substring(0, exIndex);
            }
            // 去掉包名
            int index = err.lastIndexOf('.') + 1;
            if (index > 0 && index < err.length()) {
                err = err.substring(index, err.length());
            }
        } catch (Throwable ignored) {
        }
        return err;
    }
}
