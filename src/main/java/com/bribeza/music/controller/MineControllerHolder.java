/*
 * Holder class; it is initialized once, so getInstance always returns the same instance.
 */
package com.bribeza.music.controller;

final class MineControllerHolder {
    /**
     * Built once, when this class is first initialized by getInstance.
     */
    static final MineController INSTANCE = new MineController((byte) 0);
}
