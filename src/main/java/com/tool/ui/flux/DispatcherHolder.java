/*
 * Holds one FluxDispatcher created when the class loads and returns that same instance to every
 * caller.
 */
package com.tool.ui.flux;

/**
 * 通用dispatcher
 */
public final class DispatcherHolder {
    private static final FluxDispatcher dispatcher = new FluxDispatcher();

    public static FluxDispatcher getDispatcher() {
        return dispatcher;
    }
}
