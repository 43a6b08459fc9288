/*
 * Callback that receives a single integer index.
 */
package com.bribeza.framework.widget;

public interface OnIndexListener {
    void onIndex(int i);
}
