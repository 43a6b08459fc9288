/*
 * Builds a bare ListView of four string rows in a one-line ArrayAdapter and makes it the dialog's
 * whole content; the dialog is its own click listener. The order of the items array is the
 * contract with the switch in onItemClick, so adding or reordering rows must change both.
 */
package com.bribeza.music.view.music;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bribeza.base.util.EventBusHelper;
import com.bribeza.music.MainController;
import com.bribeza.music.gp.R;
import com.bribeza.music.network.event.OpenLocalShareEvent;
import com.bribeza.music.network.event.TabEvent;
import com.bribeza.music.network.request.RecommendRequest;

/**
 * The main menu's choices as a dialog: share, theme, settings and exit, each posting what the
 * main menu posts for it.
 */
public final class MoreOptionsDialog extends Dialog implements AdapterView.OnItemClickListener {

    public MoreOptionsDialog(MainController controller) {
        // The dialog belongs to the controller's activity.
        super(controller.getActivity());
        ListView list = new ListView(getContext());
        String[] items = new String[] {
                getContext().getString(R.string.local_share),
                getContext().getString(R.string.theme),
                getContext().getString(R.string.setting),
                getContext().getString(R.string.exit_menu) };
        list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Closes first, so every choice dismisses the menu whatever event is posted.
        dismiss();
        switch (position) {
            case 0:
                EventBusHelper.postEvent(new OpenLocalShareEvent());
                break;
            case 1:
                EventBusHelper.postEvent(new TabEvent(2));
                break;
            case 2:
                EventBusHelper.postEvent(new TabEvent(1));
                break;
            // Every position past 2 lands here, which in this list is only the last row.
            default:
                EventBusHelper.postEvent(new RecommendRequest());
                break;
        }
    }
}
