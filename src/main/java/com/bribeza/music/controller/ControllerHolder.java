/*
 * Holds the single WebViewPresenter, created when this class initializes.
 */
package com.bribeza.music.controller;

final class ControllerHolder {
    static final WebViewPresenter INSTANCE;

    static {
        INSTANCE = new WebViewPresenter((byte) 0);
    }
}
