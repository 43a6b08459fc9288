/*
 * Shows the device's songs, scanned by a MusicScanTask that starts when the fragment is created,
 * before any view exists. The results live in musicItems. A message 256 to handler pushes them
 * into the adapter if the view is built, and onCreateView pushes them itself when musicLoaded is
 * already set, so the list fills whichever of the two comes last. Taps flip an item's checked
 * flag, which FilePickActivity reads.
 */
package com.renvania.file;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bribeza.music.gp.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The music page: the device's songs; tapping one checks it for sending.
 */
public class MusicFragment extends Fragment {
    final ArrayList musicItems = new ArrayList();
    ListView musicListView;
    final AtomicBoolean musicLoaded = new AtomicBoolean(false);
    final AtomicBoolean refreshPending = new AtomicBoolean(false);
    /**
     * True only between onCreateView and onDestroyView.
     */
    final AtomicBoolean viewReady = new AtomicBoolean(false);
    private MusicAdapter adapter;

    /**
     * 256: the scan is done.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Before the view exists, adapter is null and the message is ignored; onCreateView
            // then fills the list through musicLoaded.
            if (msg.what == 256 && adapter != null) {
                adapter.setItems(musicItems);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshPending.set(true);
        new MusicScanTask(this, getActivity().getApplicationContext()).execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music, container, false);
        musicListView = (ListView) view.findViewById(R.id.music_list);
        // Rows show only after the scan: the adapter starts empty.
        adapter = new MusicAdapter(this, new ArrayList());
        musicListView.setAdapter(adapter);
        musicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // position indexes musicItems, the list handed to the adapter through setItems.
                MusicItem item = (MusicItem) musicItems.get(position);
                item.checked = !item.checked;
                adapter.updateCheckBox(position);
            }
        });
        viewReady.set(true);
        // Covers a scan that finished before the view was built.
        if (musicLoaded.get()) {
            adapter.setItems(musicItems);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        viewReady.set(false);
        super.onDestroyView();
    }
}
