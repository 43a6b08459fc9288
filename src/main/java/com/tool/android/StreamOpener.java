/*
 * Opens an InputStream from a source chosen by an integer code: 1 opens a filesystem path and 2
 * opens an app asset through AppContext.
 */
package com.tool.android;

import java.io.FileInputStream;
import java.io.InputStream;

public final class StreamOpener {
    public static InputStream openStream(int resourceLocation, String path) {
        InputStream inputStream;
        switch (resourceLocation) {
            case 1:
                try {
                    inputStream = new FileInputStream(path);
                    break;
                } catch (Throwable th) {
                    inputStream = null;
                    break;
                }
            case 2:
                try {
                    // If AppContext is not set, this throws, the catch below handles it, and null
                    // is returned.
                    AppContext.checkInitialized();
                    inputStream = AppContext.appContext.getAssets().open(path);
                    break;
                } catch (Throwable th) {
                    inputStream = null;
                    break;
                }
            // Any other code returns null.
            default:
                inputStream = null;
                break;
        }
        return inputStream;
    }
}
