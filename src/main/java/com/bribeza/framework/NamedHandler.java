/*
 * Android Handler that carries a name and shows it in toString. It is bound either to the calling
 * thread's looper or to a looper that is passed in.
 */
package com.bribeza.framework;

import android.os.Handler;
import android.os.Looper;

/**
 * 名称Handler
 *
 */
public class NamedHandler extends Handler {

    private String name;

    public NamedHandler(String name) {
        super();
        this.name = name;
    }

    public NamedHandler(String name, Looper loop) {
        super(loop);
        this.name = name;
    }

    @Override
    public String toString() {
        return "HandlerEx (" + name + ") {}";
    }
}
