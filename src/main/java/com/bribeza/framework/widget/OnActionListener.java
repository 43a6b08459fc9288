/*
 * Callback with no arguments for a generic action.
 */
package com.bribeza.framework.widget;

public interface OnActionListener {
    void onAction();
}
