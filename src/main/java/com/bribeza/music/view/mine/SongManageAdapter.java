/*
 * Builds each row through the base song list adapter, then turns it into a selectable row: it
 * shows and themes the check box, ticks it from the fragment's checkedStates by position, and
 * hides the playing indicator. Selection belongs to the fragment, and the adapter only reads it.
 */
package com.bribeza.music.view.mine;

import android.view.View;
import android.view.ViewGroup;

import com.tool.android.AppContext;
import com.tool.theme.Theme;
import com.tool.theme.ThemeManager;
import com.tool.theme.ThemeName;
import com.bribeza.music.gp.R;

final class SongManageAdapter extends SongListAdapter {
	
	final SongManageFragment fragment;
	
	SongManageAdapter(SongManageFragment fragment) {
		super(fragment);
		this.fragment = fragment;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ListRowHolder viewHolder = (ListRowHolder)view.getTag();
		
        if (viewHolder != null) {
            if (viewHolder.checkBox != null) {
            	viewHolder.checkBox.setVisibility(View.VISIBLE);
            	
            	AppContext.checkInitialized();
            	Theme currentTheme = ThemeManager.getInstance().getCurrentTheme();
            	// The white theme gets its own check box drawable; every other theme name uses the
            	// base one.
            	boolean isWhite = currentTheme.getName().equals(ThemeName.white.name());
            	viewHolder.checkBox.setButtonDrawable(isWhite
            			? R.drawable.music_checkbox_white
            			: R.drawable.music_checkbox_base);
            	
                // A null checkedStates, or a position past its end, draws the row unticked instead
                // of throwing.
                boolean checked = fragment.checkedStates != null
                        && fragment.checkedStates.length > position
                        ? fragment.checkedStates[position] : false;
                viewHolder.checkBox.setChecked(checked);
            }
            
            if (viewHolder.playingIndicator != null) {
            	// INVISIBLE hides the indicator but keeps its layout space in the row.
            	viewHolder.playingIndicator.setVisibility(View.INVISIBLE);
            }
        }
        
        return view;
	}
}
