/*
 * Callback with no arguments, fired on confirmation.
 */
package com.bribeza.framework.widget;

public interface OnConfirmListener {
    void onConfirm();
}
