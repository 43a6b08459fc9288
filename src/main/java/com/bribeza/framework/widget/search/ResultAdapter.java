/*
 * Adapts the fragment's items list to the list view: count and items are read from the fragment's
 * list, and each row is built by the subclass's bindView.
 */
package com.bribeza.framework.widget.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

final class ResultAdapter extends BaseAdapter
{
    final SearchResultFragment owner;

    ResultAdapter(SearchResultFragment fragment)
    {
        this.owner = fragment;
    }

    public final int getCount()
    {
        // items stays null until createContentView runs, so the count is 0 until then.
        return this.owner.items == null ? 0 : this.owner.items.size();
    }

    public final Object getItem(int position)
    {
        return this.owner.items.get(position);
    }

    public final long getItemId(int position)
    {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView may be null; each bindView handles both cases.
        return this.owner.bindView(position, convertView);
    }
}
