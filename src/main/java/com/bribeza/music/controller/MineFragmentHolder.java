package com.bribeza.music.controller;

final class MineFragmentHolder {
    /**
     * Built once, when this class is first initialized by getInstance.
     */
    static final MineFragment INSTANCE = new MineFragment((byte) 0);
}
