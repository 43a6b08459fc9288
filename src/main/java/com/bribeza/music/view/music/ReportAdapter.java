/*
 * Supplies the dialog's reportTypes array to its ListView, one row per entry. A ReportViewHolder
 * is kept in each row's tag, so the TextView lookup runs only when a row is first inflated and
 * recycled rows just get new text.
 */
package com.bribeza.music.view.music;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bribeza.music.gp.R;

final class ReportAdapter extends BaseAdapter {


    final LyricReportDialog dialog;

    public ReportAdapter(LyricReportDialog dialog){
        super();
        this.dialog = dialog;
    }

    @Override
    public final int getCount() {
        // The count follows the array length, so getItem and getView only see positions 0 through
        // length-1.
        return dialog.reportTypes.length;
    }

    @Override
    public final Object getItem(int i) {
        return dialog.reportTypes[i];
    }

    @Override
    public final long getItemId(int i) {
        // The id is simply the position, because entries are identified by their index.
        return i;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup viewGroup) {
        ReportViewHolder holder = null;
        if (convertView != null) {
            holder = (ReportViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(dialog.getContext()).inflate(R.layout.lyric_report_item, null);
            holder = new ReportViewHolder(this, convertView);
        }
        holder.typeText.setText(dialog.reportTypes[position]);
        // The tag is set on every call; for a recycled row it stores the same holder again.
        convertView.setTag(holder);
        return convertView;
    }
}
