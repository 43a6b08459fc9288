/*
 * Helpers over java.io.File that accept a null path.
 */
package com.renvania.c;

import java.io.File;

public final class FileUtils {

    /**
     * Deletes the file at path; false when there was nothing to delete.
     */
    public static boolean deleteFile(String path) {
        // A null path gives false without touching the file system.
        return path != null && new File(path).delete();
    }

    /**
     * 0 for a missing file.
     */
    public static long getFileSize(String path) {
        // A null path also gives 0.
        return path == null ? 0 : new File(path).length();
    }
}
