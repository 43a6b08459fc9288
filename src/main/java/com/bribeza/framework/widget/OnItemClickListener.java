/*
 * Receives the itemId of a clicked popup menu row.
 */
package com.bribeza.framework.widget;

public interface OnItemClickListener {
    void onItemClick(int i);
}
