/*
 * Item-click callback for the storage chooser: it keeps exactly one entry checked in the
 * fragment's shared list, which ChangeStorageClickListener later reads.
 */
package com.bribeza.music.view.audio;

import android.widget.AdapterView;

import com.bribeza.framework.widget.dialog.DialogHost;
import com.bribeza.framework.widget.dialog.ItemClickCallback;

final class StorageSelectListener implements ItemClickCallback {
    final StorageAdapter adapter;
    final SettingFragment fragment;

    StorageSelectListener(SettingFragment fragment, StorageAdapter storageAdapter) {
        this.fragment = fragment;
        this.adapter = storageAdapter;
    }

    @Override
    public final void onItemClick(DialogHost host, AdapterView adapterView, int position) {
        // Every item is rewritten, so only the clicked position ends up checked; a position
        // outside the list leaves none checked. The adapter is then refreshed to redraw the
        // checks.
        for (int i = 0; i < this.fragment.storages.size(); i++) {
            ((StorageItem) this.fragment.storages.get(i)).checked = i == position;
        }
        this.adapter.notifyDataSetChanged();
    }
}
