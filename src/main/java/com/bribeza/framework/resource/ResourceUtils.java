/*
 * Static helpers for resource reading. init hands the context's AssetManager to AssetAccess and
 * has to run before any asset read. readStream drains a stream into a byte array.
 */
package com.bribeza.framework.resource;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceUtils {
    static String locale = "en-us";
    static String stringsPath = "resources/strings/";

    public static void init(Context context) {
        AssetAccess.assets = context.getAssets();
    }

    public static boolean isLoggingEnabled() {
        return false;
    }

    public static byte[] readStream(InputStream stream) {
        byte[] bytes = null;
        if (stream != null) {
            int size = 0;

            try {
                // The buffer is sized by available() and filled by one read. A null stream or zero
                // available bytes returns null, and read or close errors are ignored.
                size = stream.available();
            } catch (IOException e) {
            }

            if (size > 0) {
                bytes = new byte[size];
                try {
                    stream.read(bytes);
                } catch (IOException e) {
                }
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }
        return bytes;
    }
}
