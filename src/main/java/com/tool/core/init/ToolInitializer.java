/*
 * Copies the dispatcher's application into the static AppContext.appContext. checkInitialized is
 * called on the dispatcher before its mApplication field is read.
 */
package com.tool.core.init;

import com.tool.android.AppContext;
import com.tool.ui.flux.DispatcherHolder;
import com.tool.ui.flux.FluxDispatcher;

/**
 * Readies the tool layer before the theme loads.
 */
public final class ToolInitializer {

    /**
     * The theme reads its preferences and assets through AppContext, so AppContext takes the
     * application the dispatcher was given at start.
     */
    public static void init() {
        FluxDispatcher dispatcher = DispatcherHolder.getDispatcher();
        dispatcher.checkInitialized();
        AppContext.appContext = dispatcher.mApplication;
    }
}
