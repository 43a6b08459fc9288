/*
 * Binds finished-download maps to rows through SimpleAdapter, then adds handlers and text colors
 * to each row. After the base class fills a row, getView reads the task seq back from the row's
 * seq text view, so that column must be in the from/to arrays. A tap posts ViewEvent(4) with the
 * seq. A long press or the more button stores the seq on the owning fragment and opens its context
 * menu. Text colors come from colors, which the fragment fills from the theme.
 */
package com.bribeza.music.view.download;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tool.android.AppContext;
import com.tool.theme.ThemeManager;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.framework.widget.GradientImageView;
import com.bribeza.music.network.event.ViewEvent;
import com.bribeza.music.gp.R;

import java.util.List;
import java.util.Map;

final class DownloadedListAdapter extends SimpleAdapter {
    final DownloadedFragment owner;
    ThemeColors colors;

    public DownloadedListAdapter(DownloadedFragment owner, Context context, List<? extends Map<String, ?>> data,
                                 String[] from, int[] to) {
        super(context, data, R.layout.downloaded_list_item, from, to);
        this.owner = owner;
        colors = new ThemeColors(owner);
        // White at two alpha levels until the owner replaces them with theme colors.
        colors.primaryColor = 0xCCFFFFFF;
        colors.secondaryColor = 0x33FFFFFF;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        String taskStr = ((TextView) view.findViewById(R.id.downloaded_task_seq)).getText().toString();
        final short s = Short.valueOf(taskStr);
        // Listeners are replaced on every call because a recycled row can show another entry; each
        // listener captures that entry's seq.
        view.setOnClickListener(new 
                View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                EventBusHelper.postEvent(new ViewEvent(4, s, v));
            }
        });
        final View view1 = view;
        view.setOnLongClickListener(new
                View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                owner.showContextMenu(view1);
                owner.selectedTaskSeq = s;

                EventBusHelper.postEvent(new ViewEvent(3, owner.selectedTaskSeq, view1));
                return true;
            }
        });
        View btn = view.findViewById(R.id.downloaded_more_btn);
        btn.setOnClickListener(new
                View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                owner.selectedTaskSeq = s;
                owner.showContextMenu(v);
            }
        });
        GradientImageView more = (GradientImageView) btn;
        AppContext.checkInitialized();
        // The more button is tinted from the current theme on each bind, while the text colors
        // come from colors.
        more.setColor(ThemeManager.getInstance().getCurrentTheme().getColor(-1721771853));
        ((TextView) view.findViewById(R.id.downloaded_song_name)).setTextColor(colors.primaryColor);
        ((TextView) view.findViewById(R.id.downloaded_artist_name)).setTextColor(colors.secondaryColor);

        return view;
    }
}
