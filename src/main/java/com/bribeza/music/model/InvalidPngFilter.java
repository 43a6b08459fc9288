/*
 * Accepts files that are empty or whose names lack a ".png" ending, so only non-empty .png files
 * are rejected.
 */
package com.bribeza.music.model;

import java.io.File;
import java.io.FileFilter;

final class InvalidPngFilter implements FileFilter {
    final DownloadManager downloadManager;
    InvalidPngFilter(DownloadManager model) {
        this.downloadManager = model;
    }
    @Override
    public final boolean accept(File pathname) {
        return pathname.length() == 0 || !pathname.getName().endsWith(".png");
    }
}
