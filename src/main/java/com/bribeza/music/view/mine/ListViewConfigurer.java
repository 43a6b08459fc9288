/*
 * Callback that sets up a ListView, with a LayoutInflater supplied for the purpose.
 */
package com.bribeza.music.view.mine;

import android.view.LayoutInflater;
import android.widget.ListView;

public interface ListViewConfigurer {
    void setupListView(LayoutInflater layoutInflater, ListView listView);
}
