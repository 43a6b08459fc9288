/*
 * Binds list rows that show each song's title, artist, size and check icon, reusing recycled rows
 * through a MusicItemHolder tag. getCount and getItem read the list given to the constructor or
 * setItems. getView and updateCheckBox read the owner's musicItems list instead, so the two lists
 * must line up position for position. updateCheckBox swaps the check icon of one visible row after
 * its checked flag changes, without a full rebind.
 */
package com.renvania.file;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribeza.music.gp.R;

import java.util.ArrayList;

final class MusicAdapter extends BaseAdapter {
    private ArrayList items;
    private LayoutInflater inflater;
    final MusicFragment owner;

    public MusicAdapter(MusicFragment owner, ArrayList items) {
    	super();
        this.owner = owner;
        this.items = items;
        // The inflater comes from the owner's activity, so the fragment must be attached when the
        // adapter is built.
        inflater = LayoutInflater.from(owner.getActivity());
    }

    public final void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        MusicItemHolder holder;
        if (convertView == null) {
            holder = new MusicItemHolder();
            convertView = inflater.inflate(R.layout.music_item, parent, false);
            holder.cover = (ImageView) convertView.findViewById(R.id.music_cover);
            holder.title = (TextView) convertView.findViewById(R.id.music_title);
            holder.singer = (TextView) convertView.findViewById(R.id.music_singer);
            holder.size = (TextView) convertView.findViewById(R.id.music_size);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.music_check);
            convertView.setTag(holder);
        } else {
            holder = (MusicItemHolder) convertView.getTag();
        }

        // The row data comes from owner.musicItems, not from this adapter's items field.
        MusicItem item = (MusicItem) owner.musicItems.get(position);
        holder.cover.setImageResource(R.drawable.music);
        holder.title.setText(item.title);
        holder.singer.setText(item.artist);
        // item.size is in bytes. Dividing by 1024 gives KB, and above 1024 KB the value is shown
        // in MB through the size_MB format. For example, 3145728 bytes is 3072 KB, shown as 3.0
        // MB. 512000 bytes is 500 KB, and the cast cuts the fraction.
        float songSize = item.size / 1024.0f;
        if (songSize > 1024) 
            holder.size.setText(String.format(owner.getResources().getString(R.string.size_MB), songSize / 1024.0f));
        else 
            holder.size.setText(String.format(owner.getResources().getString(R.string.size_KB), (int) songSize));
        holder.checkBox.setImageResource(item.checked ? R.drawable.check : R.drawable.checkbox);

        return convertView;
    }

    public final void updateCheckBox(int pos) {
        // The position is shifted by the first visible position because getChildAt indexes only
        // on-screen rows. pos must be visible, or no row view is found.
        int firstVisPos = owner.musicListView.getFirstVisiblePosition();
        View view = owner.musicListView.getChildAt(pos - firstVisPos);
        MusicItemHolder holder = (MusicItemHolder) view.getTag();
        MusicItem item = (MusicItem) owner.musicItems.get(pos);
        holder.checkBox.setImageResource(item.checked ? R.drawable.check : R.drawable.checkbox);
    }
}
