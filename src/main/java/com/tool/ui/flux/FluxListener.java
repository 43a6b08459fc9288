/*
 * Single-method callback that FluxDispatcher stores; ViewTransformer registers one to clear its
 * caches.
 */
package com.tool.ui.flux;

public interface FluxListener {

    //监听action
    public void onChanged();
}
