/*
 * Turns every media store change notification into a local ACTION_DB_DATA_CHANGED broadcast,
 * whatever selfChange is.
 */
package com.bribeza.music.model.library.store;

import android.content.Intent;
import android.database.ContentObserver;
import android.support.v4.content.LocalBroadcastManager;

import com.bribeza.base.util.AppContext;

/**
 * 使用原生媒体库的数据源的数据库变化监听器
 */
final class MediaStoreObserver extends ContentObserver {

	final MediaStoreSource outer;

	public MediaStoreObserver(MediaStoreSource mediaStoreSource) {
		// With a null Handler, onChange runs on whichever thread delivers the notification, not on
		// the main thread.
		super(null);
		outer = mediaStoreSource;
	}

    @Override
    public final void onChange(boolean selfChange) {
        LocalBroadcastManager.getInstance(AppContext.appContext).sendBroadcast(new Intent("ACTION_DB_DATA_CHANGED"));
    }
}
