/*
 * Lists one storage folder at a time. open records the path, raises refreshRequested and runs
 * LoadFilesTask on it; handler then shows fileList on 256 or an empty list on 16. Folders come
 * first, then files. Tapping a folder opens it, while tapping a file toggles its check and its
 * path in selectedPaths. Back walks up one folder at a time until the storage root, then leaves
 * back to the host.
 */
package com.renvania.file;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribeza.music.gp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renvania.c.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The files page: browses the storage folder by folder; tapping a file checks it for sending.
 */
public class FileListFragment extends BackHandledFragment {
    ListView listView;
    ArrayList fileList = new ArrayList();
    /**
     * Paths stay here while moving between folders, so files checked in several folders are all
     * kept.
     */
    final HashSet<String> selectedPaths = new HashSet<String>();
    final AtomicBoolean pendingUpdate = new AtomicBoolean(false);
    final AtomicBoolean refreshRequested = new AtomicBoolean(false);
    /**
     * True only between onCreateView and onDestroyView.
     */
    final AtomicBoolean active = new AtomicBoolean(false);
    /**
     * Each placeholder also stands in for a failed or empty load. RGB_565 takes half the memory of
     * ARGB_8888.
     */
    final DisplayImageOptions videoOptions = options(R.drawable.video);
    final DisplayImageOptions imageOptions = options(R.drawable.image);
    private FileAdapter adapter;
    private TextView emptyView;
    private String root;
    private String currentPath;

    /**
     * 256: a list is ready; 16: the folder is empty.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message that arrives before onCreateView has made the adapter is dropped.
            if (adapter == null) {
                return;
            }
            if (msg.what == 256) {
                emptyView.setVisibility(View.GONE);
                // Hands the shared fileList itself to the adapter.
                adapter.setFiles(fileList);
            } else if (msg.what == 16) {
                emptyView.setVisibility(View.VISIBLE);
                adapter.setFiles(new ArrayList());
            }
        }
    };

    private static DisplayImageOptions options(int placeholder) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBackHandling();
        // Kept in absolute form, so the equals test in onBackPressed compares the same spelling
        // that File.getParent produces.
        root = new File(StorageUtils.getStorageRoot()).getAbsolutePath();
        currentPath = root;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_list, container, false);
        listView = (ListView) view.findViewById(R.id.file_list);
        emptyView = (TextView) view.findViewById(R.id.file_empty);
        adapter = new FileAdapter(this, fileList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // Folder rows are the ones with folderName set.
                FileItem item = (FileItem) adapter.getItem(position);
                if (item.folderName != null) {
                    open(item.filePath);
                    return;
                }
                item.checked = !item.checked;
                if (item.checked) {
                    selectedPaths.add(item.filePath);
                } else {
                    selectedPaths.remove(item.filePath);
                }
                // Only the tapped row's icon is redrawn, not the whole list.
                adapter.refreshCheckIcon(position);
            }
        });
        // Raised before open, so the flag is already true when the first load starts.
        active.set(true);
        // currentPath outlives onDestroyView, so a recreated view reopens the last folder instead
        // of the root.
        open(currentPath);
        return view;
    }

    @Override
    public void onDestroyView() {
        active.set(false);
        super.onDestroyView();
    }

    private void open(String path) {
        currentPath = path;
        refreshRequested.set(true);
        // Each call starts a new task; an earlier one still running is not cancelled.
        new LoadFilesTask(this).execute(new String[]{path});
    }

    @Override
    protected boolean onBackPressed() {
        // At the root, false leaves back to the host; anywhere else the parent folder opens. For
        // example, root/Music/Rock goes to root/Music.
        if (currentPath.equals(root)) {
            return false;
        }
        open(new File(currentPath).getParent());
        return true;
    }

    private static File[] listSorted(String path) {
        File[] files = new File(path).listFiles();
        // listFiles gives null for an unreadable path or for something that is not a folder; that
        // becomes an empty array.
        if (files == null) {
            return new File[0];
        }
        // File compares by path name, case counting, so "Zoo" sorts before "apple".
        Arrays.sort(files);
        return files;
    }

    /**
     * The folder's visible folders, then its files, each by name.
     */
    ArrayList loadFilesFromStorage(String path) {
        ArrayList result = new ArrayList();
        // The folder is listed twice: here for its folders, and again in loadFilesFromFolder for
        // its files.
        for (File file : listSorted(path)) {
            if (file.isDirectory() && !file.isHidden()) {
                FileItem item = new FileItem(this, (byte) 0);
                item.folderName = file.getName();
                item.filePath = file.getAbsolutePath();
                result.add(item);
            }
        }
        result.addAll(loadFilesFromFolder(path));
        return result;
    }

    /**
     * The folder's visible files, by name.
     */
    ArrayList loadFilesFromFolder(String path) {
        ArrayList result = new ArrayList();
        for (File file : listSorted(path)) {
            if (file.isFile() && !file.isHidden()) {
                FileItem item = new FileItem(this, (byte) 0);
                item.fileName = file.getName();
                // The size is kept as the decimal byte count, for example "2048". A file whose
                // length can't be read gives "0".
                item.fileSize = String.valueOf(file.length());
                item.filePath = file.getAbsolutePath();
                result.add(item);
            }
        }
        return result;
    }

    /**
     * The thumbnail of the video at path, or null when the media store has none.
     */
    String findMediaPath(String path) {
        String thumb = null;
        // Finds the video's row id by its file path; the thumbnail is then looked up by that id.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?", new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            Cursor thumbCursor = getActivity().getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Thumbnails.DATA}, MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
                    new String[]{cursor.getString(0)}, null);
            // If the media store has several thumbnails, the first match wins.
            if (thumbCursor != null && thumbCursor.moveToFirst()) {
                thumb = thumbCursor.getString(0);
            }
            if (thumbCursor != null) {
                thumbCursor.close();
            }
        }
        // Both cursors are closed whether or not a match was found.
        if (cursor != null) {
            cursor.close();
        }
        return thumb;
    }
}
