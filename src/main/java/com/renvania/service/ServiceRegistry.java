/*
 * Fans each report out to every registered Handler, which receives it as a Message on its own
 * looper.
 */
package com.renvania.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The handlers that hear from the transfer service. Each report is a Bundle whose "refresh_type"
 * says what it is: 15 progress, 16 file state, 17 connected, 18 friend info, 20 incoming list,
 * 21 disconnected.
 */
public final class ServiceRegistry {
    /**
     * Copy-on-write, so handlers may be added or removed from any thread while post walks a
     * snapshot.
     */
    public final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();

    void post(Bundle data) {
        for (Handler handler : handlers) {
            Message message = handler.obtainMessage();
            // Each handler gets its own copy of the Bundle, so one receiver changing it leaves the
            // others untouched.
            message.setData(new Bundle(data));
            handler.sendMessage(message);
        }
    }
}
