// Stand-in (stubs/) for the crash SDK's storage root, outside code that can't be had.
package com.uc.crashsdk.util;

/**
 * Stand-in for the crash SDK's storage root (the SDK can't be had): the app's data folder, set
 * when the SDK starts.
 */
public final class StoragePaths {
    public static String baseDir;
}
