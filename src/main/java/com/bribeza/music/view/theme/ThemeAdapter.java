/*
 * Feeds a grid with the theme entries held in the owning fragment's item list. It reads that list
 * afresh on every call, so changes appear once the fragment notifies the adapter. Cells are
 * inflated once and then recycled.
 */
package com.bribeza.music.view.theme;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bribeza.music.gp.R;

final class ThemeAdapter extends BaseAdapter {

    final ThemeFragment fragment;

    ThemeAdapter(ThemeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final int getCount() {
        return fragment.items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Positions at or past the end give null instead of throwing.
        return position >= fragment.items.size() ? null
                : ((ThemeItem) fragment.items.get(position));
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ThemeItem item = (ThemeItem) fragment.items.get(position);
        ThemeItemView itemView = null;
        if (item != null) {
            if (convertView == null) {
                // The view is inflated without a parent. initViews runs only for newly inflated
                // views, while recycled ones are just rebound below.
                itemView = (ThemeItemView) LayoutInflater.from(fragment.getActivity())
                        .inflate(R.layout.theme_item, null);
                itemView.initViews();
            } else {
                itemView = (ThemeItemView) convertView;
            }

            itemView.bindItem(position, item);
        }
        return itemView;
    }

}
