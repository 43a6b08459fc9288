/*
 * Multi-select screen for a playlist or for the favorites, with a bottom bar holding select-all
 * and a single remove action. The "id" argument picks the songs: "favorite" reads the model's
 * favorites, any other non-empty id reads that folder from the playlist store, and an empty or
 * missing id yields null. Removing posts a ListRefreshEvent with a copy of the selection and the
 * id, then drops those songs from the shown list and resets the selection state.
 */
package com.bribeza.music.view.mine;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribeza.base.util.StringUtils;
import com.tool.android.AppContext;
import com.tool.theme.Theme;
import com.tool.theme.ThemeManager;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.music.gp.R;
import com.bribeza.music.network.event.ListRefreshEvent;
import com.bribeza.music.popup.YoloToast;

import java.util.ArrayList;

public class ManageablePlaylistFragment extends SongManageFragment {
    private static final String TAG = ManageablePlaylistFragment.class.getSimpleName();

    @Override
    protected final void setupBottomBar(View rootView) {
        final ViewStub vs = (ViewStub) rootView.findViewById(R.id.manage_bottom_viewstub);
        vs.setLayoutResource(R.layout.manage_playlist_bottom);
        final View barView = vs.inflate();
        barView.findViewById(R.id.manage_select_all).setOnClickListener(this);

        //setup text views and icons
        textViews = new TextView[1];
        TextView tv = (TextView) barView.findViewById(R.id.manage_remove_container);
        tv.setOnClickListener(this);
        textViews[0] = tv;

        iconViews = new ImageView[1];
        iconViews[0] = (ImageView) barView.findViewById(R.id.manage_remove_img);

        // One icon with two drawable states, filled later by applyIconDrawables from the current
        // theme.
        iconDrawables = new Drawable[1][2];
    }

    @Override
    protected final void applyIconDrawables() {
        AppContext.checkInitialized();
        final Theme theme = ThemeManager.getInstance().getCurrentTheme();
        iconDrawables[0][0] = theme.getDrawable(747337403, -1, -1);
        iconDrawables[0][1] = theme.getDrawable(727547608, -1, -1);
    }

    @Override
    protected final ArrayList getSongList() {
        String folderId = getArguments().getString("id");
        ArrayList data = null;
        if(!StringUtils.isEmpty(folderId)){
            if(folderId.equals("favorite")){
                data = getModel().getFavorites();
            } else {
                data = getPlaylistStore().getSongsByFolder(folderId);
            }
        }
        return data;
    }

    @Override
    public void onClick(final View v) {
        // The base class handles selection clicks such as select-all first; only the remove action
        // is handled here.
        super.onClick(v);
        //handle non-selection operations
        switch (v.getId()) {
        case R.id.manage_remove_container:
            if (selectedItems.isEmpty()) {
                // With nothing selected, removal stops at a toast and no event is posted.
                YoloToast.makeText(getActivity(), "You have select none", 0).toast.show();
            } else {
                StatsReporter.reportMineClick("pl_rem_multi");
                ListRefreshEvent ev = new ListRefreshEvent(3,
                        new ArrayList(selectedItems));
                ev.tag = getArguments().getString("id");
                EventBusHelper.postEvent(ev);
                //remove the items from the shown list as well
                songList.removeAll(selectedItems);
                adapter.notifyDataSetChanged();
                //update checked states and clear the selected items
                checkedStates = songList != null && !songList.isEmpty() ? new boolean[songList.size()] : null;
                selectedItems.clear();
                refreshBottomBar();
            }
            break;
        }
    }
}
