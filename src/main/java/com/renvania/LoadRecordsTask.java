/*
 * Loads every row of the records provider off the UI thread. Each row becomes a RecordItem, and a
 * friend whose device id equals the row's target supplies its photo and user name. doInBackground
 * returns a two-element list with the records at index 0 and their data strings at index 1.
 * onPostExecute then runs on the UI thread: it hides the activity's loading bar, stores both lists
 * on the activity and hands the records to its adapter.
 */
package com.renvania;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import com.renvania.provider.FriendsContract;
import com.renvania.provider.RecordItem;
import com.renvania.provider.RecordsContract;

import java.util.ArrayList;
import java.util.List;

final class LoadRecordsTask extends AsyncTask
{
	final RecordsActivity activity;

	@Override
	protected final Object doInBackground(Object params[])
	{
		List records = new ArrayList();
		List paths = new ArrayList();
		Cursor cursor = activity.getContentResolver().query(RecordsContract.CONTENT_URI, null, null, null, null);
		// A null or empty cursor still yields two empty lists, never null.
		if(cursor != null && cursor.moveToFirst())
		{
			for(int i = 0; i < cursor.getCount(); i++)
			{
				cursor.moveToPosition(i);
				RecordItem recorditem = new RecordItem();
				recorditem.data = cursor.getString(cursor.getColumnIndex("data"));
				recorditem.displayName = cursor.getString(cursor.getColumnIndex("display_name"));
				recorditem.role = cursor.getInt(cursor.getColumnIndex("role"));
				recorditem.status = cursor.getInt(cursor.getColumnIndex("status"));
				recorditem.size = cursor.getInt(cursor.getColumnIndex("size"));
				recorditem.type = cursor.getInt(cursor.getColumnIndex("type"));
				recorditem.timeStamp = cursor.getLong(cursor.getColumnIndex("time_stamp"));
				String target = cursor.getString(cursor.getColumnIndex("target"));
				// A null target is queried as an empty device id, so the selection argument array
				// holds no null.
				if(target == null)
					target = "";
				Cursor friendCursor = activity.getContentResolver().query(FriendsContract.CONTENT_URI, null, "device_id = ? ", new String[] {
					target
				}, null);
				// With no matching friend, photo and userName are not set here.
				if(friendCursor != null && friendCursor.moveToFirst())
				{
					recorditem.photo = friendCursor.getInt(friendCursor.getColumnIndex("photo"));
					recorditem.userName = friendCursor.getString(friendCursor.getColumnIndex("user_name"));
				}
				records.add(recorditem);
				paths.add(recorditem.data);
				// The friend cursor is closed per row, so only one is open at a time.
				if(friendCursor != null)
					friendCursor.close();
			}
		}
		if(cursor != null)
			cursor.close();
		// The indices are fixed because onPostExecute reads records from 0 and paths from 1.
		List result = new ArrayList();
		result.add(0, records);
		result.add(1, paths);
		return result;
	}

	@Override
	protected final void onPostExecute(Object obj)
	{
		obj = (List)obj;
		super.onPostExecute(obj);
		activity.loadingBar.setVisibility(View.GONE);
		activity.records = (List) ((List) (obj)).get(0);
		activity.recordNames = (List) ((List) (obj)).get(1);
		activity.adapter.setRecords(activity.records);
	}

	private LoadRecordsTask(RecordsActivity recordsactivity)
	{
		activity = recordsactivity;
	}

	LoadRecordsTask(RecordsActivity recordsactivity, byte unused)
	{
		this(recordsactivity);
	}
}
