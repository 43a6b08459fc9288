package com.bribeza.music.controller;

/**
 * Lazy initialization holder, singleton
 */
final class GuideControllerHolder {
    static final GuideController INSTANCE = new GuideController((byte) 0);
}
