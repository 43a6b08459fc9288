package com.bribeza.music.controller;

/**
 * Lazy initialization holder, singleton
 */
final class DownloadControllerHolder {
    /**
     * Built once, when the JVM initializes this class on first access. Class initialization is
     * thread-safe.
     */
    static final DownloadController INSTANCE = new DownloadController((byte) 0);
}
