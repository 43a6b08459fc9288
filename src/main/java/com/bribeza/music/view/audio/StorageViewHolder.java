/*
 * Caches one storage row's views in its tag so StorageAdapter can rebind recycled rows without
 * looking them up again.
 */
package com.bribeza.music.view.audio;

import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

final class StorageViewHolder {
	ImageView icon;
	RadioButton radio;
	TextView title;
	TextView summary;
	final StorageAdapter adapter;
	
	StorageViewHolder(StorageAdapter storageAdapter) {
		super();
		adapter = storageAdapter;
	}
}
