/*
 * Backs a two-group expandable list on HomeFragment. Group 0 is the fragment's rootView with no
 * children, and group 1 is the playlist header with one child row per entry in fragment.listItems.
 * A child row is inflated and themed once, together with a SmartDrawer inflated from a ViewStub;
 * both holders are cached as view tags. Each bind then rewrites text, artwork, visibility and
 * click listeners for the current item. The ids "favorite", "play_most" and "create_playlist" get
 * built-in artwork and their own click handling. The drawer buttons post PlaylistOperationEvent
 * through EventBusHelper.
 */
package com.bribeza.music.view.homepage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tool.theme.Theme;
import com.tool.theme.ThemeManager;
import com.tool.theme.ThemeName;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.framework.widget.GradientImageView;
import com.bribeza.framework.widget.SmartDrawer;
import com.bribeza.music.network.event.PlaylistOperationEvent;
import com.bribeza.music.image.loader.ImageLoaderHelper;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.playlist.PlaylistItem;
import com.bribeza.music.view.mine.ListRowHolder;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

final class HomepagePlaylistAdapter extends BaseExpandableListAdapter {
   /**
    * Owner of listItems, rootView, expandableList and the playlist header. It also opens a row's
    * drawer via bindDrawer; the adapter keeps no data of its own.
    */
   final HomeFragment fragment;

   private HomepagePlaylistAdapter(HomeFragment fragment) {
      this.fragment = fragment;
   }

   /**
    * The byte argument is not read; this only forwards to the private constructor.
    */
   HomepagePlaylistAdapter(HomeFragment fragment, byte ignored) {
      this(fragment);
   }

   @Override
   public final Object getChild(int groupPosition, int childPosition) {
      // case 1 falls through to default, which returns the list entry; every other group returns
      // null.
      Object child = null;
      switch(groupPosition) {
      case 1:
         child = this.fragment.listItems.get(childPosition);
      default:
         return child;
      }
   }

   /**
    * Example: group 1, child 5 gives id 1005, so ids stay distinct only while a group has fewer
    * than 1000 children.
    */
   @Override
   public final long getChildId(int groupPosition, int childPosition) {
      // Child ids combine the group and the child position
      return (long)(groupPosition * 1000 + childPosition);
   }

   @Override
   public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
      // Group 0 reports no children, so no row view is produced for it.
      if(groupPosition == 0) {
         convertView = null;
      } else if(groupPosition == 1) {
         final PlaylistItem item = (PlaylistItem)this.fragment.listItems.get(childPosition);
         // A row is built only when no recycled view is offered; the holder goes into the view's
         // tag so later binds skip the findViewById lookups.
         if(convertView == null) {
            com.tool.android.AppContext.checkInitialized();
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            convertView = LayoutInflater.from(AppContext.context).inflate(R.layout.layout_playlist_homepage, parent, false);
            final ListRowHolder holder = new ListRowHolder();
            holder.root = convertView.findViewById(R.id.hp_playlist_item_root);
            holder.line1 = (TextView)convertView.findViewById(R.id.hp_playlist_item_line1);
            holder.line1.setTextColor(theme.getColor(-287481144));
            holder.line2 = (TextView)convertView.findViewById(R.id.hp_playlist_item_line2);
            holder.line2.setTextColor(theme.getColor(-1330560679));
            holder.image = (ImageView)convertView.findViewById(R.id.hp_playlist_item_image);
            holder.imageMask = (ImageView)convertView.findViewById(R.id.hp_playlist_item_image_mask);
            holder.arrow = (ImageView)convertView.findViewById(R.id.hp_playlist_item_arrow);
            ((GradientImageView)holder.arrow).setColor(theme.getColor(-1004660672));
            convertView.findViewById(R.id.hp_playlist_divider).setBackgroundColor(theme.getColor(1030992334));
            // The arrow ripple opens this row's drawer through the fragment, using the holder
            // captured when the row was built.
            convertView.findViewById(R.id.hp_playlist_arrow_ripple).setOnClickListener(new View.OnClickListener() {
               @Override
               public final void onClick(View view) {
                  StatsReporter.reportMineClick("pl_menu");
                  fragment.bindDrawer(holder);
               }
            });
            // A ViewStub can be inflated only once, which is why the drawer is created here,
            // inside the branch that runs once per row view.
            ViewStub drawerStub = (ViewStub)convertView.findViewById(R.id.smart_drawer_viewstub);
            drawerStub.setLayoutResource(R.layout.layout_playlist_smartdrawer);
            holder.drawer = (SmartDrawer)drawerStub.inflate();
            View drawerView = holder.drawer;
            com.tool.android.AppContext.checkInitialized();
            drawerView.setBackgroundColor(ThemeManager.getInstance().getCurrentTheme().getColor(1571093257));
            // The drawer holder is built only when the drawer has no tag yet; it is cached on the
            // drawer so every later bind can read it back.
            if((PlaylistDrawerHolder)holder.drawer.getTag() == null) {
               PlaylistDrawerHolder drawerHolder = new PlaylistDrawerHolder((byte)0);
               drawerHolder.playButton = holder.drawer.findViewById(R.id.playlist_drawer_btn_play);
               drawerHolder.renameButton = holder.drawer.findViewById(R.id.playlist_drawer_btn_rename);
               drawerHolder.deleteButton = holder.drawer.findViewById(R.id.playlist_drawer_btn_delete);
               drawerHolder.rightButtons = holder.drawer.findViewById(R.id.playlist_drawer_right_twobtn);
               GradientImageView firstIcon = (GradientImageView)holder.drawer.findViewById(R.id.playlist_drawer_gimg1);
               firstIcon.setColors(HomeFragment.getPrimaryColor(), HomeFragment.getAccentColor());
               GradientImageView secondIcon = (GradientImageView)holder.drawer.findViewById(R.id.playlist_drawer_gimg2);
               secondIcon.setColors(HomeFragment.getPrimaryColor(), HomeFragment.getAccentColor());
               GradientImageView thirdIcon = (GradientImageView)holder.drawer.findViewById(R.id.playlist_drawer_gimg3);
               thirdIcon.setColors(HomeFragment.getPrimaryColor(), HomeFragment.getAccentColor());
               holder.drawer.setTag(drawerHolder);
            }

            convertView.setTag(holder);
         }

         // Everything below runs for new and recycled rows alike, so visibility, artwork and
         // listeners are set again to replace what the recycled row last showed.
         final ListRowHolder viewHolder = (ListRowHolder)convertView.getTag();
         PlaylistDrawerHolder drawerTag = (PlaylistDrawerHolder)viewHolder.drawer.getTag();
         viewHolder.line1.setText(item.title);
         // The plural form is chosen by songsCount, and the same count is passed as the format
         // argument.
         viewHolder.line2.setText(AppContext.getResources().getQuantityString(R.plurals.quantity_song, item.songsCount, Integer.valueOf(item.songsCount)));
         com.tool.android.AppContext.checkInitialized();
         // Decides between the white and dark variants of the built-in artwork.
         boolean whiteTheme = ThemeManager.getInstance().getCurrentTheme().getName().equals(ThemeName.white.toString());
         String imageUri;
         // favorite and play_most use a built-in drawable when artPath is empty, and otherwise the
         // file at artPath under a mask overlay. The drawer's right-hand button pair is hidden for
         // both.
         if(item.id.equals("favorite")) {
            if(StringUtils.isEmpty(item.artPath)) {
               if(whiteTheme) {
                  imageUri = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.favorite_white));
               } else {
                  imageUri = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.favorite_dark));
               }

               viewHolder.imageMask.setVisibility(View.GONE);
            } else {
               imageUri = ImageDownloader.Scheme.FILE.wrap(item.artPath);
               viewHolder.imageMask.setVisibility(View.VISIBLE);
               viewHolder.imageMask.setImageResource(R.drawable.playlist_mask_favorite);
            }

            viewHolder.arrow.setVisibility(View.VISIBLE);
            viewHolder.line2.setVisibility(View.VISIBLE);
            drawerTag.rightButtons.setVisibility(View.GONE);
         } else if(item.id.equals("play_most")) {
            if(StringUtils.isEmpty(item.artPath)) {
               if(whiteTheme) {
                  imageUri = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.play_history_white));
               } else {
                  imageUri = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.play_history));
               }

               viewHolder.imageMask.setVisibility(View.GONE);
            } else {
               imageUri = ImageDownloader.Scheme.FILE.wrap(item.artPath);
               viewHolder.imageMask.setVisibility(View.VISIBLE);
               viewHolder.imageMask.setImageResource(R.drawable.playlist_mask_play_history);
            }

            viewHolder.arrow.setVisibility(View.VISIBLE);
            viewHolder.line2.setVisibility(View.VISIBLE);
            drawerTag.rightButtons.setVisibility(View.GONE);
         } else if(item.id.equals("create_playlist")) {
            if(whiteTheme) {
               imageUri = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.create_playlist_white));
            } else {
               imageUri = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.create_playlist_dark));
            }

            viewHolder.line2.setVisibility(View.GONE);
            viewHolder.arrow.setVisibility(View.GONE);
            viewHolder.imageMask.setVisibility(View.GONE);
         } else {
            imageUri = ImageDownloader.Scheme.FILE.wrap(item.artPath);
            viewHolder.arrow.setVisibility(View.VISIBLE);
            viewHolder.line2.setVisibility(View.VISIBLE);
            drawerTag.rightButtons.setVisibility(View.VISIBLE);
            viewHolder.imageMask.setVisibility(View.GONE);
         }

         ImageLoaderHelper.displayImageWithOptions(imageUri, viewHolder.image, ImageLoaderHelper.diskCacheOptions);
         // Listeners are registered again on every bind so they capture the current item rather
         // than the one the recycled view showed before.
         View middleRipple = convertView.findViewById(R.id.hp_playlist_middle_ripple);
         middleRipple.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               if(item.id.equals("favorite")) {
                  HomeFragment.openFavorites();
               } else if(item.id.equals("play_most")) {
                  HomeFragment.openPlayHistory();
               } else if(item.id.equals("create_playlist")) {
                  // The create row reuses the playlist header's click handling.
                  new PlaylistHeaderClickListener(fragment).onClick(view);
               } else {
                  HomeFragment.openPlaylist(item);
               }

            }
         });
         middleRipple.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
               // A long press opens the drawer on every row except create_playlist. Returning true
               // consumes the press, so no click follows it.
               if(!item.id.equals("create_playlist")) {
                  fragment.bindDrawer(viewHolder);
               }

               return true;
            }
         });
         ((SmartDrawer)viewHolder.drawer).reset();
         // The drawer was reset just above so that a recycled row never appears open. Each button
         // posts an operation code with the item it belongs to.
         drawerTag.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               StatsReporter.reportMineClick("pl_play");
               EventBusHelper.postEvent(new PlaylistOperationEvent(2, item));
            }
         });
         drawerTag.renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               StatsReporter.reportMineClick("pl_rename");
               EventBusHelper.postEvent(new PlaylistOperationEvent(4, item));
            }
         });
         drawerTag.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               StatsReporter.reportMineClick("pl_delete");
               EventBusHelper.postEvent(new PlaylistOperationEvent(3, item));
            }
         });
      } else {
         // Groups other than 0 and 1 have no children.
         convertView = null;
      }

      return convertView;
   }

   @Override
   public final int getChildrenCount(int groupPosition) {
      // case 1 falls through to default; a null listItems gives 0 children.
      int count = 0;
      switch(groupPosition) {
      case 1:
         if(this.fragment.listItems != null) {
            count = this.fragment.listItems.size();
         }
      default:
         return count;
      }
   }

   @Override
   public final Object getGroup(int groupPosition) {
      // Only group 1 is backed by data, the live listItems list; group 0 returns null.
      List group = null;
      switch(groupPosition) {
      case 1:
         group = this.fragment.listItems;
      default:
         return group;
      }
   }

   @Override
   public final int getGroupCount() {
      // Fixed at two: the rootView header, then the playlist section.
      return 2;
   }

   @Override
   public final long getGroupId(int groupPosition) {
      // Group ids equal positions, which stay stable because the group count is fixed.
      return (long)groupPosition;
   }

   @Override
   public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
      // Groups are kept expanded at all times
      if(!isExpanded) {
         // Once a group is expanded, later calls skip this branch.
         this.fragment.expandableList.expandGroup(groupPosition);
      }

      View groupView;
      switch(groupPosition) {
      case 0:
         // Group 0 reuses the fragment's existing rootView instead of inflating one, so
         // convertView is ignored.
         groupView = this.fragment.rootView;
         break;
      case 1:
         groupView = this.fragment.getPlaylistHeaderView();
         break;
      default:
         groupView = null;
      }

      return groupView;
   }

   @Override
   public final boolean hasStableIds() {
      // Child ids come from positions, so they follow a row's place in the list rather than the
      // playlist it shows.
      return true;
   }

   @Override
   public final boolean isChildSelectable(int groupPosition, int childPosition) {
      return true;
   }
}
