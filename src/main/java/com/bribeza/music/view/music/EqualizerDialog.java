/*
 * Shows equalizer modes in a dialog anchored to the bottom of the screen and two-thirds of the
 * screen tall, with a list backed by EqualizerAdapter and a cancel button that dismisses it.
 * Callers hand over the list with setItems, which the adapter reads directly, then mark a mode by
 * position or by id. Clicks on rows go to whatever listener the caller attaches to the list. Items
 * must be set before selectItemById, which walks the list.
 */
package com.bribeza.music.view.music;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.ScreenUtil;
import com.bribeza.music.gp.R;
import com.bribeza.music.service.playback.EqualizerMode;

import java.util.ArrayList;

public final class EqualizerDialog extends Dialog {
    /**
     * Holds EqualizerMode entries and is read directly by EqualizerAdapter on each call.
     */
    ArrayList items;
    private View contentView;
    private ListView listView;
    private TextView titleText;
    private Button cancelButton;
    private EqualizerAdapter adapter;

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    public EqualizerDialog() {
        super(AppContext.context, R.style.SlidingDialog);
        contentView = LayoutInflater.from(AppContext.context).inflate(R.layout.equalizer_window_layout, null);
        setContentView(contentView);
        getWindow().setGravity(Gravity.BOTTOM);
        // Height uses integer arithmetic: a 1920-pixel-tall screen gives 1920 * 2 / 3 = 1280
        // pixels.
        getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                ScreenUtil.getScreenHeight() * 2 / 3);

        listView = (ListView) contentView.findViewById(R.id.equalizer_list);
        // A transparent divider of zero height, so rows sit flush against each other.
        listView.setDivider(new ColorDrawable(0x0));
        listView.setDividerHeight(0);
        adapter = new EqualizerAdapter(this, (byte) 0);
        listView.setAdapter(adapter);

        titleText = (TextView) contentView
                .findViewById(R.id.equalizer_title_text);

        cancelButton = (Button) contentView
                .findViewById(R.id.equalizer_btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    // -------------------------------------------------------------------------
    // -set Method
    // -------------------------------------------------------------------------

    public final void setSelectedIndex(int index) {
        adapter.setSelectedIndex(index);
        // Notifying after storing the index makes visible rows rebind and redraw their radio
        // images.
        adapter.notifyDataSetChanged();
    }

    public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public final void setItems(ArrayList list) {
        // Only replaces the reference and does not notify the adapter, so rows refresh on the next
        // notify, such as the one in setSelectedIndex.
        items = list;
    }

    public final void selectItemById(int id) {
        // The first mode whose id matches wins; with no match the selection and scroll position
        // stay as they were. A null items list throws here.
        int index = -1;

        for (int i = 0; i < items.size(); i++) {
            int itemId = ((EqualizerMode) items.get(i)).id;
            if (itemId == id) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            setSelectedIndex(index);
        }

        if (index != -1) {
            // Scrolls the list so the matched row is in view.
            listView.setSelection(index);
        }
    }
}
