/*
 * Lists the songs of one local section, with the title taken from the event's name and the source
 * type from its size. Songs come from the LocalModel's filteredSongs, and the fragment joins that
 * model's listener list at most once. The nav bar shows the title, and its back button posts an
 * ErrorEvent.
 */
package com.bribeza.music.view.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribeza.base.util.EventBusHelper;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.LocalModel;
import com.bribeza.music.network.event.BaseItemEvent;
import com.bribeza.music.network.event.ErrorEvent;
import com.bribeza.music.view.MediaListContract;
import com.bribeza.music.view.NaviBarHost;
import com.bribeza.music.view.StatusBarHolder;

import java.util.ArrayList;

public final class LocalSectionFragment extends LocalSongFragment implements MediaListContract, StatusBarHolder, NaviBarHost {

    String title;

    /**
     * Leaves title and source type unset; the event constructor fills them.
     */
    public LocalSectionFragment(){}

    public LocalSectionFragment(BaseItemEvent e){
        title = e.name;
        // The event's size value is used as this fragment's source type.
        sourceType = e.size;
    }

    @Override
    public final String getPageKey() {
        return "flocalsec";
    }

    @Override
    public final void attachNaviBar(View naviBar) {
        final View backButton = naviBar.findViewById(R.id.back_btn);
        ((ImageView) backButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                EventBusHelper.postEvent(new ErrorEvent());
            }
        });

        ((TextView) naviBar.findViewById(R.id.local_secondary_title))
                .setText(title);
    }

    @Override
    protected final ArrayList getSongList() {
        return getModel().filteredSongs;
    }

    @Override
    protected final void registerModel() {
        LocalModel mLocalInfoModel = getModel();
        // The contains check avoids adding this fragment twice when registerModel runs repeatedly.
        if(this != null && !mLocalInfoModel.listeners.contains(this)){
            mLocalInfoModel.listeners.add(this);
        }
    }

    @Override
    protected final void unregisterModel() {
        LocalModel mLocalInfoModel = getModel();
        // Removes the listener only if present, so calling unregisterModel again does nothing.
        if(this != null && mLocalInfoModel.listeners.contains(this)){
            mLocalInfoModel.listeners.remove(this);
        }
    }

    @Override
    protected final boolean supportsSorting() {
        return true;
    }
}
