/*
 * Receives the chosen earphone index and the don't-ask-again state.
 */
package com.bribeza.framework.widget;

public interface OnEarphoneSelectedListener {
    void onSelected(int i, boolean dontAskAgain);
}
