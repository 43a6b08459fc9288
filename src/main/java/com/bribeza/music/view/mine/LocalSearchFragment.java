/*
 * Each edit in the navigation bar's search box sets keyword and calls load(), which gets the
 * matches from the model through getSongList. Model reloads reach the same load() through the
 * songs listener that is added on resume. On pause the listener is removed and the model's search
 * is reset with an empty key. The back button posts an ErrorEvent on the event bus.
 */
package com.bribeza.music.view.mine;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.bribeza.base.util.EventBusHelper;
import com.bribeza.music.gp.R;
import com.bribeza.music.network.event.ErrorEvent;
import com.bribeza.music.view.MediaListContract;
import com.bribeza.music.view.NaviBarHost;
import com.bribeza.music.view.StatusBarHolder;

import java.util.ArrayList;

/**
 * Searches the local songs as the user types; an empty box lists all songs. The results follow
 * the model's reloads.
 */
public final class LocalSearchFragment extends LocalSongFragment implements MediaListContract, StatusBarHolder, NaviBarHost {
    /**
     * Starts empty, so a load before any typing asks the model with an empty key.
     */
    private String keyword = "";

    public LocalSearchFragment() {
        sourceType = 6;
    }

    @Override
    protected final int getLayoutRes() {
        return R.layout.search_bar;
    }

    @Override
    public final void attachNaviBar(View naviBar) {
        naviBar.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                EventBusHelper.postEvent(new ErrorEvent());
            }
        });
        EditText edit = (EditText) naviBar.findViewById(R.id.search_edit);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so spaces alone act like an empty box; every edit reloads at once.
                keyword = s.toString().trim();
                load();
            }
        });
    }

    @Override
    protected final ArrayList getSongList() {
        // Assumes the page is attached; otherwise getModel() returns null.
        return getModel().searchSongs(keyword);
    }

    @Override
    protected final void registerModel() {
        // Added on every resume and removed on every pause by the base class.
        getModel().addSongsListener(this);
    }

    @Override
    protected final void unregisterModel() {
        getModel().removeSongsListener(this);
        // Leaves the model's search key cleared for the other lists.
        getModel().searchSongs("");
    }
}
