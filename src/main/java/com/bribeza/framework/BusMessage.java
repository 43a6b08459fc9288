/*
 * Immutable message with an integer code, an integer argument and an optional object, meant to be
 * subclassed. Any field a constructor does not take stays 0 or null, so a receiver can read every
 * field whichever constructor was used.
 */
package com.bribeza.framework;

/**
 * 消息
 *
 */
public abstract class BusMessage {
    public final int what, arg1;
    public final Object obj;

    public BusMessage() {
        what = 0;
        arg1 = 0;
        obj = null;
    }

    public BusMessage(int what) {
        this.what = what;
        arg1 = 0;
        obj = null;
    }

    public BusMessage(int what, int arg1) {
        this.what = what;
        this.arg1 = arg1;
        obj = null;
    }

    public BusMessage(int what, Object obj) {
        this.what = what;
        arg1 = 0;
        this.obj = obj;
    }

    public BusMessage(int what, int arg1, Object obj) {
        this.what = what;
        this.arg1 = arg1;
        this.obj = obj;
    }

    public BusMessage(Object obj) {
        what = 0;
        arg1 = 0;
        this.obj = obj;
    }
}
