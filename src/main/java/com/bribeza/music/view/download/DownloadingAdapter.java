/*
 * Turns each download task map into a DownloadingListItem row. Each row reads its task from the
 * fragment's tasks list, which is the same list that setTasks gives this adapter. Its colors come
 * from the style object, which the fragment rewrites when the theme changes.
 */
package com.bribeza.music.view.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bribeza.music.gp.R;

import java.util.List;
import java.util.Map;

final class DownloadingAdapter extends ArrayAdapter {
    final DownloadingFragment owner;
    ListItemTheme style = new ListItemTheme();

    public DownloadingAdapter(DownloadingFragment downloadingFragmentVar,
            Context context, List objects) {
        super(context, 0, 0, objects);
        owner = downloadingFragmentVar;
        // Starting colors only; setTasks overwrites both with theme colors right after
        // construction.
        style.normalColor = 0xccffffff;
        style.highlightColor = 0x44ffffff;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        DownloadingListItem itemView;
        // Only an existing DownloadingListItem is reused; a freshly inflated row needs initViews
        // and the fragment's long-press handler once.
        if (convertView != null && (convertView instanceof DownloadingListItem)) {
            itemView = (DownloadingListItem) convertView;
        } else {
            itemView = (DownloadingListItem) LayoutInflater.from(
                    owner.getActivity()).inflate(
                    R.layout.downloading_list_item, null);
            itemView.initViews();
            itemView.setOnLongClickListener(owner);
        }

        Map task = (Map) owner.tasks.get(position);
        itemView.applyTheme(style);
        itemView.bind(task);

        return itemView;
    }
}
