/*
 * Holds the single OnlineListController, created when this class first loads.
 */
package com.bribeza.music.controller;

final class OnlineListControllerHolder {
    static final OnlineListController INSTANCE = new OnlineListController();

    private OnlineListControllerHolder() {
    }
}
