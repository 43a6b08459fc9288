/*
 * Lists the device's images from the media store into items once per fragment instance and shows
 * them in a grid. A tap flips an item's checked flag and asks the adapter to redraw just that
 * cell. FilePickActivity reads items directly to find the checked ones.
 */
package com.renvania.file;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bribeza.music.gp.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The images page: the device's pictures in a grid; tapping one checks it for sending.
 */
public class ImageFragment extends Fragment {
    GridView imageGridView;
    /**
     * Outlives the view, so checks survive when the grid is rebuilt.
     */
    final ArrayList items = new ArrayList();
    private ImageGridAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        imageGridView = (GridView) view.findViewById(R.id.image_grid);
        // Loads only when empty, so a rebuilt view keeps earlier checks; a device with no images
        // rescans each time.
        if (items.isEmpty()) {
            loadImages();
        }
        adapter = new ImageGridAdapter(this, items, getActivity());
        imageGridView.setAdapter(adapter);
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
                // The grid position indexes items directly, because the adapter was built on this
                // same list.
                ImageItem item = (ImageItem) items.get(position);
                item.checked = !item.checked;
                adapter.updateSelectState(position);
            }
        });
        return view;
    }

    /**
     * Each image that still exists, newest first, with its thumbnail when the media store has one.
     */
    private void loadImages() {
        // Column 0 is the image id and column 1 the file path; DATE_ADDED DESC puts the newest
        // first.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // With no cursor, the list stays empty.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(1);
            // Rows without a path, or whose file no longer exists, are skipped.
            if (path == null || !new File(path).exists()) {
                continue;
            }
            ImageItem item = new ImageItem(this);
            item.filePath = path;
            // One thumbnail lookup per image, matched on its id; when none is found, thumbPath
            // stays null.
            Cursor thumb = getActivity().getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Thumbnails.DATA}, MediaStore.Images.Thumbnails.IMAGE_ID + "=?",
                    new String[]{cursor.getString(0)}, null);
            if (thumb != null && thumb.moveToFirst()) {
                item.thumbPath = thumb.getString(0);
            }
            if (thumb != null) {
                thumb.close();
            }
            items.add(item);
        }
        cursor.close();
    }
}
