/*
 * Shows the owning dialog's items list as equalizer rows, each with an EqualizerMode's name and
 * subtitle and a radio image marking whether its position equals selectedIndex. The adapter keeps
 * no list of its own and reads the dialog's list on every call, so getCount, getItem and getItemId
 * follow whatever list the dialog currently holds; a null list yields zero rows.
 */
package com.bribeza.music.view.music;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribeza.music.gp.R;
import com.bribeza.music.service.playback.EqualizerMode;

final class EqualizerAdapter extends BaseAdapter {
    final EqualizerDialog dialog;
    /**
     * -1 matches no position, so every row shows the unselected image until setSelectedIndex is
     * called.
     */
    protected int selectedIndex = -1;

    private EqualizerAdapter(EqualizerDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final Object getItem(int i) {
        return getItemAt(i);
    }

    /**
     * Only stores the index; visible rows redraw after the caller notifies the adapter, as
     * EqualizerDialog.setSelectedIndex does.
     */
    public final void setSelectedIndex(int i) {
        selectedIndex = i;
    }

    @Override
    public final int getCount() {
        return dialog.items != null ? dialog.items.size() : 0;
    }

    private EqualizerMode getItemAt(int i) {
        // Returns null for a null list or an index at or past the end; negative indexes are not
        // checked.
        if (dialog.items != null && i < dialog.items.size()) {
            return (EqualizerMode) dialog.items.get(i);
        } else {
            return null;
        }
    }

    @Override
    public final long getItemId(int i) {
        // Gives -1 for a null list, an index past the end or a null entry, otherwise the mode's
        // own id.
        if (dialog.items == null) {
            return -1L;
        }
        if (i >= dialog.items.size()) {
            return -1L;
        }
        EqualizerMode mode = (EqualizerMode) dialog.items.get(i);
        if (mode == null) {
            return -1L;
        } else {
            return mode.id;
        }
    }

    @Override
    public final View getView(int i, View convertView, ViewGroup viewgroup) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(dialog.getContext()).inflate(
                R.layout.equalizer_list_item, null);
        }
        EqualizerMode result = getItemAt(i);
        if (result != null) {
            ((TextView) view.findViewById(R.id.equalizer_title)).setText(result.name);
            ((TextView) view.findViewById(R.id.equalizer_sub_title)).setText(result.subtitle);
            ((ImageView) view.findViewById(R.id.equalizer_indicator)).setImageResource(R.drawable.btn_download_stop);
        }

        // Whatever was set above, the indicator ends as the selected or unselected radio image,
        // chosen by comparing this position with selectedIndex.
        boolean isSelected = selectedIndex == i;
        ((ImageView) view.findViewById(R.id.equalizer_indicator)).setImageResource(isSelected ? R.drawable.equalizer_radio_selected : R.drawable.equalizer_radio_unselected);
        return view;
    }

    /**
     * The byte argument is ignored; this overload lets EqualizerDialog build the adapter while the
     * one-argument constructor stays private.
     */
    EqualizerAdapter(EqualizerDialog dialog, byte byte0) {
        this(dialog);
    }
}
