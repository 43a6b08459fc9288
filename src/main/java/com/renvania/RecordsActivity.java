/*
 * Shows records whose files report status and download progress in a swipeable list, and keeps
 * each row current. The records list is handed to the adapter, and recordNames holds file names
 * whose indexes serve as row positions, so a name found from a service callback picks the row to
 * update. LoadRecordsTask reloads the list at start, when the controller reports new ids, and on
 * every change under RecordsContract.CONTENT_URI. The service listener and content observer
 * registered in onCreate are both removed in onDestroy.
 */
package com.renvania;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.wa.base.wa.EventLogger;
import com.renvania.a.RecordAdapter;
import com.renvania.a.ValueListener;
import com.renvania.control.TransferController;
import com.renvania.provider.RecordItem;
import com.renvania.provider.RecordsContract;
import com.renvania.service.ServiceListener;
import com.renvania.swipelistview.SwipeBaseAdapter;
import com.renvania.swipelistview.SwipeListView;
import com.bribeza.music.gp.R;

import java.util.ArrayList;
import java.util.List;

public class RecordsActivity extends BaseActivity {
    /**
     * Display width in pixels, read once in onCreate; a swiped row uses it as its far offset.
     */
    int screenWidth;
    /**
     * Pixel size of the record_backview_margin dimension; a swiped row uses it as its near offset.
     */
    int backViewMargin;

    ProgressBar loadingBar;
    SwipeListView recordList;
    RecordAdapter adapter;

    /**
     * Each item is read as a RecordItem by list position to get its role and status.
     */
    List records = new ArrayList();
    /**
     * File names kept in step with the adapter's rows: onIndexChanged removes the entry at a row
     * index and onTextChanged inserts at the front, so indexOf(filename) gives the row position.
     */
    List recordNames = new ArrayList();

    private ServiceListener serviceListener = new ServiceListener() {
        @Override
        public final void onStatusChanged(String filename, int progress) {
            // indexOf gives -1 for a name that is not listed, and then no row is updated; a null
            // adapter also skips the update.
            int index = recordNames.indexOf(filename);

            if (index != -1 && adapter != null) {
                adapter.updateStatus(index, progress);
            }
        }

        @Override
        public final void onProgress(String filename, int status, int downloadLength, int fileLength) {
            int index = recordNames.indexOf(filename);

            if (index != -1 && adapter != null) {
                // Percent is downloadLength over fileLength times 100, truncated: 512 of 2048
                // gives 25. With fileLength 0 the float division gives NaN, which casts to 0, or
                // infinity, which casts to Integer.MAX_VALUE.
                adapter.updateProgress(index, (int) (((float) downloadLength / (float) fileLength) * 100.0f), status);
            }
        }

        @Override
        public final void onListUpdated(List ids) {
            // Only a non-empty id list triggers a reload; null or empty does nothing.
            if (ids != null && !ids.isEmpty()) {
                new LoadRecordsTask(RecordsActivity.this, (byte) 0).execute(new Void[0]);
                ids.size();
            }
        }
    };

    /**
     * Each change of the records table reloads the list, so a row also shows a state that came
     * before the list knew its file (a fast link).
     */
    private final ContentObserver recordsObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            new LoadRecordsTask(RecordsActivity.this, (byte) 0).execute(new Void[0]);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature 1 is Window.FEATURE_NO_TITLE, and it must be requested before setContentView or
        // the framework throws.
        requestWindowFeature(1);

        setContentView(R.layout.activity_records);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        loadingBar = (ProgressBar) findViewById(R.id.image_loading);
        // The spinner is shown before the first load starts.
        loadingBar.setVisibility(View.VISIBLE);

        backViewMargin = getResources().getDimensionPixelSize(R.dimen.record_backview_margin);
        recordList = (SwipeListView) findViewById(R.id.record_list);
        // Swipe callbacks look up records by position, so each position must be a valid index into
        // records.
        recordList.setSwipeListener(new SwipeBaseAdapter() {
            @Override
            public final int onChangeSwipeMode(int position) {
                // Sent (0) and received (1) rows mirror each other: one side gets backViewMargin and
                // the other the full screen width. Other roles fall back to the default swipe mode.
                switch (((RecordItem) records.get(position)).role) {
                    case 0:
                        recordList.setLeftOffset((float) backViewMargin);
                        recordList.setRightOffset((float) screenWidth);
                        return 3;
                    case 1:
                        recordList.setLeftOffset((float) screenWidth);
                        recordList.setRightOffset((float) backViewMargin);
                        return 2;
                    default:
                        return super.onChangeSwipeMode(position);
                }
            }

            @Override
            public final void onOpened(int position, boolean isopen) {
                // Statuses 10, 11 and 13 log one event and status 12 another. Any other status
                // logs nothing.
                switch (((RecordItem) records.get(position)).status) {
                    case 10:
                    case 11:
                    case 13:
                        EventLogger.log("renvania", "record_9");
                        break;
                    case 12:
                        EventLogger.log("renvania", "record_4");
                        break;
                }

                // Logging happens first; the base handling then runs for every status.
                super.onOpened(position, isopen);
            }

            @Override
            public final void onBackViewClicked(int position) {
                // A back-view tap deletes the row through the adapter; before the adapter exists
                // the tap is ignored.
                if (adapter != null)
                    adapter.deleteItem(position);
            }

            @Override
            public final void onListChanged() {
                // Any row left open is closed whenever the list content changes.
                recordList.closeOpenedItems();
            }

            @Override
            public final void onFrontViewClicked(int position) {
                // Closing all rows first leaves only the tapped row open.
                recordList.closeOpenedItems();
                recordList.openItem(position);
            }
        });

        // The first load starts before the adapter is built; the adapter is then given the records
        // field.
        new LoadRecordsTask(this, (byte) 0).execute(new Void[0]);

        adapter = new RecordAdapter(this, recordList, records);
        adapter.setValueListener((ValueListener) new ValueListener() {
            @Override
            public final void onIndexChanged(int index) {
			    // Out-of-range indexes, negative ones included, are ignored so the removal cannot
			    // throw.
			    if (index < 0 || index >= recordNames.size())
				    return;
			     recordNames.remove(index);
			}

            @Override
            public final void onTextChanged(String text) {
                // A name is put at the front only when the list already has entries; on an empty
                // list the text is dropped.
                if (recordNames.size() > 0)
                    recordNames.add(0, text);
            }
        });

        recordList.setAdapter(adapter);
        // Progress and status callbacks are wired only after the adapter exists.
        TransferController.getInstance(getApplicationContext()).setServiceListener(serviceListener);
        // Passing true also delivers changes to URIs beneath CONTENT_URI.
        getContentResolver().registerContentObserver(RecordsContract.CONTENT_URI, true, recordsObserver);
        ImageView backBtn = (ImageView) findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Finishing the activity leads to onDestroy and its cleanup.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations from onCreate before the base class tears down.
        TransferController.getInstance(getApplicationContext()).removeServiceListener(serviceListener);
        getContentResolver().unregisterContentObserver(recordsObserver);

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
