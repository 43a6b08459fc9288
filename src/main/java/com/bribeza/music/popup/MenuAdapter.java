/*
 * Supplies the rows of a PopupMenu's ListView: each MenuItem becomes a row with an optional icon,
 * its title and a red-dot marker. Rows are inflated with the menu's own inflater, and their child
 * views are cached in a ViewHolder on the row's tag so that recycled rows skip the lookups.
 */
package com.bribeza.music.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribeza.music.gp.R;

import java.util.List;

/**
 * Built anew by PopupMenu.show over the menu's items list, so row position i is the item at index
 * i of that list.
 */
final class MenuAdapter extends ArrayAdapter {
    final PopupMenu menu;

    public MenuAdapter(PopupMenu popupMenu, Context context, List list) {
        super(context, 0, list);
        menu = popupMenu;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means no row is available for reuse, so one is inflated and its three
        // children are looked up once and stored in the tag.
        if (view == null) {
            view = menu.inflater.inflate(R.layout.menu_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.redDot = (ImageView) view.findViewById(R.id.red_dot);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        MenuItem menuItem = (MenuItem) getItem(i);
        // Both branches set the visibility because a recycled row still carries the previous
        // item's icon state.
        if (menuItem.icon != null) {
            viewHolder.icon.setImageDrawable(menuItem.icon);
            viewHolder.icon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.icon.setVisibility(View.GONE);
        }
        viewHolder.title.setText(menuItem.title);
        // Set in both directions for the same reason: a reused row may still be showing another
        // item's dot.
        viewHolder.redDot.setVisibility(menuItem.redDot ? View.VISIBLE : View.GONE);

        return view;
    }
}
