package com.bribeza.music.controller;

/**
 * Lazy initialization holder, singleton
 */
final class WebViewControllerHolder {
    static final WebViewController INSTANCE = new WebViewController((byte) 0);
}
