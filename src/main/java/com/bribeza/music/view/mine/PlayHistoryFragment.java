/*
 * Shows LocalModel.playHistory. The page joins playHistoryListeners on resume and leaves on pause,
 * and each model reload calls load(), which takes the model's list as is. The bar's back button
 * posts an ErrorEvent, and the title shows the play-history string.
 */
package com.bribeza.music.view.mine;

import android.view.View;
import android.widget.TextView;

import com.bribeza.base.util.EventBusHelper;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.LocalModel;
import com.bribeza.music.network.event.ErrorEvent;
import com.bribeza.music.view.MediaListContract;
import com.bribeza.music.view.NaviBarHost;
import com.bribeza.music.view.StatusBarHolder;

import java.util.ArrayList;

/**
 * The recently played songs, as LocalModel loads them; reloaded whenever the model does.
 */
public final class PlayHistoryFragment extends LocalSongFragment implements MediaListContract, StatusBarHolder, NaviBarHost {

    @Override
    public final void attachNaviBar(View naviBar) {
        naviBar.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                EventBusHelper.postEvent(new ErrorEvent());
            }
        });
        ((TextView) naviBar.findViewById(R.id.local_secondary_title)).setText(R.string.new_mine_play_history);
    }

    @Override
    protected final ArrayList getSongList() {
        // Returns the model's own list; nothing is copied or filtered here.
        return getModel().playHistory;
    }

    @Override
    protected final void registerModel() {
        LocalModel model = getModel();
        // Guards against adding the page twice across repeated resumes, which would make one
        // reload call load() twice.
        if (!model.playHistoryListeners.contains(this)) {
            model.playHistoryListeners.add(this);
        }
    }

    @Override
    protected final void unregisterModel() {
        getModel().playHistoryListeners.remove(this);
    }

    @Override
    protected final boolean supportsSorting() {
        // Keeps the history in model order, with no A–Z index.
        return true;
    }
}
