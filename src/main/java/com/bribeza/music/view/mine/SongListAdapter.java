/*
 * Feeds the owning fragment's songList to the list rows and supports fast-scroll section indexing
 * by the first character of each label. getView builds a ListRowHolder once per inflated row. On
 * every bind it rewires tap, long-click and arrow handlers to the fragment, fills text and artwork
 * through the fragment's item helper, and shows or hides alphabetical section headers. The section
 * methods map between 27 sections (A to Z, then #) and list positions, offsetting for the
 * ListView's header views. All data is read through fragment.songList; the adapter keeps no list
 * of its own.
 */
package com.bribeza.music.view.mine;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.tool.android.CompatUtils;
import com.tool.theme.Theme;
import com.tool.theme.ThemeManager;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.StringUtils;
import com.bribeza.framework.widget.GradientImageView;
import com.bribeza.framework.widget.SmartDrawer;
import com.bribeza.music.image.loader.ImageLoaderHelper;
import com.bribeza.music.gp.R;

class SongListAdapter extends BaseAdapter implements SectionIndexer {
    final BaseSongFragment fragment;
    
    @Override
    public int getCount() {
        return fragment.songList == null ? 0 : fragment.songList.size();
    }

    public SongListAdapter(BaseSongFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Object getItem(int position) {
        return fragment.songList == null ? null : fragment.songList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Theme colours, view lookups and the optional artwork and drawer stub are set only when a
        // row is first inflated. Recycled rows keep them.
        if (convertView == null) {
            com.tool.android.AppContext.checkInitialized();
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            LayoutInflater inflater = LayoutInflater.from(AppContext.context);
            convertView = inflater.inflate(R.layout.local_fragment_item, parent, false);
            String msg = "getView start 0.1 pos:" + position;
            ListRowHolder holder = new ListRowHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.music_item_checkbox);
            holder.indexLayout = convertView.findViewById(R.id.local_item_index_layout_stub);
            holder.playingIndicator = convertView.findViewById(R.id.playing_indicator);
            holder.line1 = (TextView) convertView.findViewById(R.id.line1);            
            holder.line1.setTextColor(theme.getColor(-287481144));
            holder.line2 = (TextView) convertView.findViewById(R.id.line2);
            holder.line2.setTextColor(theme.getColor(-1330560679));
            holder.dotTip = (ImageView) convertView.findViewById(R.id.dot_tip);
            holder.animLayout = (ViewGroup)convertView.findViewById(R.id.local_item_anim_layout);
            // The artwork view is looked up and shown only when the item helper is enabled.
            // Otherwise holder.image stays unset, and the later image load is skipped by the same
            // check.
            if (fragment.createItemHelper().isEnabled()) {
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.image.setVisibility(View.VISIBLE);
            }
            fragment.createItemHelper();
            holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
            holder.arrow.setVisibility(View.VISIBLE);
            ((GradientImageView)holder.arrow).setColor(theme.getColor(-1721771853));
           
            if (fragment.hasSmartDrawer()) {
                holder.smartDrawerStub = (ViewStub) convertView.findViewById(R.id.smart_drawer_viewstub);
            }
            // -1 never equals a real position, so the first bind always counts as a position
            // change below.
            holder.lastPosition = -1;
            convertView.setTag(holder);
        } 
        final int position_final = position;
        final ListRowHolder tag = (ListRowHolder) convertView.getTag();
        tag.itemView = convertView;
        if (tag.smartDrawerStub != null && tag.smartDrawerStub instanceof SmartDrawer) {
            ((SmartDrawer) tag.smartDrawerStub).reset();
        }
        if (tag.arrow != null) {
            fragment.createItemHelper();
            // Click listeners are recreated on every bind because they capture this bind's
            // position and holder.
            tag.arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.getActivity();
                    fragment.onItemTagAction(position_final, tag);
                }
            });
        }
        // Clearing the layout transition before rebinding a recycled row stops its content changes
        // from animating. It is restored below once the row is filled.
        if (tag.lastPosition != position_final) {
            CompatUtils.setLayoutTransitionSafe(tag.animLayout, null);
        }
        tag.animLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.playSongAt(tag.itemView, position_final);
            }
        });
        tag.animLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return fragment.handleItemLongClick(tag.itemView, position_final);
            }
        });

        tag.line1.setText(fragment.createItemHelper().getSubtitle(fragment.songList.get(position)));
        tag.line2.setText(fragment.createItemHelper().getSummary(AppContext.getResources(),
                fragment.songList.get(position)));
        fragment.refreshPlayingIndicator(position, tag.playingIndicator);
        if (fragment.createItemHelper().isEnabled()) {
            String url = fragment.createItemHelper().getTitle(fragment.songList.get(position));
            // The helper's title value is treated as a local file path and wrapped as a file URI.
            // It is then loaded from disk-only image options.
            String imageuri = ImageDownloader.Scheme.FILE.wrap(url);
            ImageLoaderHelper.displayImageWithOptions(imageuri, tag.image, ImageLoaderHelper.diskOnlyOptions);
        }
        if (fragment.createItemHelper().isRemovable(fragment.songList.get(position))) {
            tag.dotTip.setVisibility(View.VISIBLE);
        } else {
            tag.dotTip.setVisibility(View.GONE);
        }
        fragment.createItemHelper();
        tag.arrow.setTag(position_final);
        // Headers appear only when the fragment has no local data, which in LocalSongFragment
        // means sortOrder is 0.
        if (!fragment.hasLocalData()) {
            String label = BaseSongFragment.getSectionLabel(fragment.createItemHelper().getLabel(
                    fragment.songList.get(position)));
            // The first row always shows a header. The header stub is inflated once and its view
            // replaces the stub in the holder, so later binds of that row skip the inflation.
            if (position_final == 0) { // first item
                if (tag.indexLayout instanceof ViewStub) {
                    tag.indexLayout = ((ViewStub) tag.indexLayout).inflate();
                    com.tool.android.AppContext.checkInitialized();
                    Theme theme = ThemeManager.getInstance().getCurrentTheme();
                    tag.indexLayout.setBackgroundColor(theme.getColor(-1067159785));
                    tag.indexText = (TextView)convertView.findViewById(R.id.local_item_index_txt);
                    tag.indexText.setTextColor(theme.getColor(-138717266));
                }
                tag.indexLayout.setVisibility(View.VISIBLE);
                tag.indexText.setText(label);
            } else {
                String lastItem = BaseSongFragment.getSectionLabel(fragment.createItemHelper().getLabel(
                        fragment.songList.get(position_final - 1)));
                // A header shows only where the section label differs from the previous row's. For
                // labels "Apple", "Avocado", "Banana", rows 0 and 2 show headers and row 1 hides
                // its own.
                if (!lastItem.equals(label)) {
                    if (tag.indexLayout instanceof ViewStub) {
                        tag.indexLayout = ((ViewStub) tag.indexLayout).inflate();
                        com.tool.android.AppContext.checkInitialized();
                        Theme theme = ThemeManager.getInstance().getCurrentTheme();
                        tag.indexLayout.setBackgroundColor(theme.getColor(-1067159785));
                        tag.indexText = (TextView)convertView.findViewById(R.id.local_item_index_txt);
                        tag.indexText.setTextColor(theme.getColor(-138717266));
                    }
                    tag.indexText.setText(label);
                    tag.indexLayout.setVisibility(View.VISIBLE);
                } else {
                    tag.indexLayout.setVisibility(View.GONE);
                }
            }
        } else {
            tag.indexLayout.setVisibility(View.GONE);
        }
        
        // The row's layout transition is restored here, and the new position is recorded so the
        // next rebind to another position clears the transition again.
        if (tag.lastPosition != position_final) {
            CompatUtils.setLayoutTransitionSafe(tag.animLayout, BaseSongFragment.createLayoutTransition());
            tag.lastPosition = position_final;
        }
        return convertView;
    }
    
    @Override
    public int getPositionForSection(int section) {
        String sectionStr = (String) getSections()[section];
        int position = 0;
        // For a letter section, counts items whose label's first letter sorts before it, ignoring
        // case. The loop stops at the first equal letter, or steps back one at the first later
        // letter. Labels "Apple", "Banana", "Cat" with section C give 2, then add 1 for the header
        // and clamp to at most getCount()-1.
        if (StringUtils.isEnglishLetter(sectionStr.charAt(0))) {
            search: {
                for (Object o : fragment.songList) {
                    final String first = fragment.createItemHelper().getLabel(o);
                    int comp = sectionStr.toLowerCase().charAt(0)
                            - Character.toString(first.charAt(0)).toLowerCase().charAt(0);
                    if (comp > 0) {
                        position ++;
                    } else if (comp < 0) {
                        position --;
                        break search;
                    } else {
                        break search;
                    }
                }
                // every item sorts before the section letter
                position = getCount();
            }
        } else { // start with other character
            // For "#", counts the leading items whose labels start with an English letter.
            for (Object o : fragment.songList) {
                if (StringUtils.isEnglishLetter(fragment.createItemHelper().getLabel(o).charAt(0))) {
                    position ++;
                } else {
                    break;
                }
            }
        }
        position += fragment.listView.getHeaderViewsCount();
        position = position >= 0 ? position : 0;
        position = position >= getCount() ? getCount() - 1 : position;
        return position;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (getCount() == 0) {
            return 0;
        }
        // The header offset is removed and the position clamped into the list, so header rows map
        // to the first song.
        position -= fragment.listView.getHeaderViewsCount();
        position = position >= 0 ? position : 0;
        position = position >= getCount() ? getCount() - 1 : position;
        
        String letter = Character.toString(fragment.createItemHelper().getLabel(
                fragment.songList.get(position)).charAt(0));
        boolean isLetter = StringUtils.isEnglishLetter(letter.charAt(0));
        int section = 0;
        if (isLetter) {
            String[] sections = (String[]) getSections();
            boolean found = false;
            for (String curr : sections) {
                if (curr.equalsIgnoreCase(letter)) {
                    found = true;
                    break;
                }
                section++;
            }
            // A letter missing from the sections falls back to section 0. A non-letter maps to
            // index 26, "#".
            if (!found) {
                section = 0;
            }
        } else { // start with other character
            section = getSections().length - 1; // last section
        }
        section = section >= 0 ? section : 0;
        section = section >= getCount() ? getCount() - 1 : section;
        return section;
    }

    @Override
    public Object[] getSections() {
        // Builds a fresh 27-entry array on every call: the 26 capital letters, then "#" for
        // everything else.
        String
        s="ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
        String[] sections = new String[s.length()];
        for (int i = 0; i < s.length(); i++) {
            sections[i] = Character.toString(s.charAt(i));
        }
        return sections;
    }
}
