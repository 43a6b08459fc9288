/*
 * Gives the external storage root path with a trailing separator, ready for appending names.
 */
package com.renvania.c;

import android.os.Environment;

import java.io.File;

public final class StorageUtils {

    public static String getStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }
}
