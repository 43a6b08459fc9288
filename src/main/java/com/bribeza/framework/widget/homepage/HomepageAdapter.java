/*
 * Feeds an expandable list of mixed content. Each entry in groups becomes a header: an album,
 * playlist or artist, a map of title, desc and image, or a plain section string. The entry at the
 * same index in childItems holds that group's rows, which are songs, albums or playlists.
 * getGroupView expands each group as it is drawn, so every row shows. Headers and rows take their
 * colors from the owning list view's theme, and row taps go out as event bus posts and stats
 * reports rather than through list selection. The adapter only reads groups and childItems, which
 * are package-private and kept in step by index.
 */
package com.bribeza.framework.widget.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tool.theme.Theme;
import com.tool.theme.ThemeManager;
import com.bribeza.analytics.ListCategory;
import com.bribeza.base.data.struct.bean.StructBean;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.music.event.payload.AlbumPayload;
import com.bribeza.music.event.payload.PlaylistPayload;
import com.bribeza.music.gp.R;
import com.bribeza.music.image.loader.ImageLoaderHelper;
import com.bribeza.music.model.chart.item.Album;
import com.bribeza.music.model.chart.item.Artist;
import com.bribeza.music.model.chart.item.Music;
import com.bribeza.music.model.chart.item.Playlist;
import com.bribeza.music.view.homepage.HomepagePlaylistItemHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class HomepageAdapter extends BaseExpandableListAdapter {
	/**
	 * One entry per group, matched to groups by index; each entry is a List of that group's child
	 * items, or null for a group with no rows.
	 */
	List childItems = new ArrayList();
	List groups = new ArrayList();
	/**
	 * Owning list; it supplies the theme for every view and is asked to expand each group as the
	 * group is drawn.
	 */
	final MusicExpandableListView listView;

	public HomepageAdapter(final MusicExpandableListView listView) {
		this.listView = listView;
	}

	/**
	 * Rows are never selectable; song, album and playlist rows handle taps through their own click
	 * listeners instead.
	 */
	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public final int getChildType(int groupPosition, int childPosition) {
		if (groupPosition >= getGroupCount()) {
			return super.getGroupType(groupPosition);
		} else {
			return groupPosition;
		}
	}

	/**
	 * Each group position is its own view type, so the list only recycles a header into the same
	 * position; three groups give three types, 0 to 2.
	 */
	@Override
	public final int getGroupTypeCount() {
		return groups.size();
	}

	@Override
	public final int getGroupType(int groupPosition) {
		if (groupPosition >= getGroupCount()) {
			return super.getGroupType(groupPosition);
		} else {
			return groupPosition;
		}
	}

	@Override
	public final int getGroupCount() {
		return groups.size();
	}

	@Override
	public final int getChildrenCount(int groupPosition) {
		// Zero when childItems is shorter than groups or the entry is null; for example, three
		// groups with two childItems entries give 0 for group 2.
		return childItems.size() > groupPosition && childItems.get(groupPosition) != null ?
		       ((List) childItems
				       .get(groupPosition)).size() : 0;
	}

	@Override
	public final Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		// Returns null instead of throwing when either index is past the end of its list.
		return childItems.size() <= groupPosition ? null : ((List) childItems.get(groupPosition)).size() <=
		                                                    childPosition ? null : ((List) childItems
				.get(groupPosition)).get(childPosition);
	}

	@Override
	public final long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		// Packs both positions into one id, e.g. group 2, child 5 gives 2005; ids stay distinct
		// only while a group has fewer than 1000 children.
		return groupPosition * 1000 + childPosition;
	}

	@Override
	public final boolean hasStableIds() {
		return true;
	}

	@Override
	public final View getGroupView(final int groupPosition, final boolean isExpanded,
	                               final View convertView, final ViewGroup parent) {
		View ret = null;

		Object data = groups.get(groupPosition);

		// Expanding here means no group stays collapsed once drawn; the list then asks for this
		// group's child views.
		if (!isExpanded) {
			listView.expandGroup(groupPosition);
		}

		if (data instanceof Album) {
			Album album = (Album) data;

			MusicListHeaderView header;

			// Reusing the recycled view works because each position has its own view type, so the
			// recycled header showed this same group before.
			if (convertView != null && convertView instanceof MusicListHeaderView) {
				header = (MusicListHeaderView) convertView;
			} else {
				header = (MusicListHeaderView) LayoutInflater.from(AppContext.context)
						.inflate(R.layout.music_list_header, null);

			}
			// The count shown is the number of child rows this group holds.
			int songCount = getChildrenCount(groupPosition);

			header.setTitle(album.getAlbum()).setDesc(album.getSinger()).setSongCount
					(songCount).self().setCoverUrl(album.getAlbumImg());
			header.setTag(album);
			header.applyTheme(listView.theme);
			ret = header;
		} else if (data instanceof String) {
			String strData = (String) data;
			Context ctx = listView.getContext();
			SectionHeaderView sectionView = new SectionHeaderView(ctx);
			sectionView.setTitle(strData);
			sectionView.setTopDividerVisible(true);
			sectionView.setBackgroundResource(R.color.local_index_bg_color);
			sectionView.applyTheme(listView.theme);
			ret = sectionView;

		} else if (data instanceof Map) {
			MusicListHeaderView header = (MusicListHeaderView) LayoutInflater
					.from(AppContext.context).inflate(R.layout.music_list_header, null);

			// The map must hold Strings under title and desc and an Integer under image, or the
			// casts throw.
			Map<String, Object> dataMap = (Map<String, Object>) data;
			header.setTitle((String) dataMap.get("title")).setDesc((String) dataMap.get("desc"))
					.setCoverResource(
							(Integer) dataMap.get("image"));
			header.applyTheme(listView.theme);
			ret = header;

		} else if (data instanceof Playlist) {
			Playlist playlist = (Playlist) data;

			MusicListHeaderView header;

			if (convertView != null && convertView instanceof MusicListHeaderView) {
				header = (MusicListHeaderView) convertView;
			} else {
				header = (MusicListHeaderView) LayoutInflater.from(AppContext.context)
						.inflate(R.layout.music_list_header, null);
			}

			int songCount = getChildrenCount(groupPosition);

			header.setTitle(playlist.getName()).setCoverUrl(playlist.getPlayListImg())
					.setSongCount
							(songCount);
			header.applyTheme(listView.theme);
			ret = header;

		} else if (data instanceof Artist) {
			Artist artist = (Artist) data;

			MusicListHeaderView header;
			if (convertView != null && convertView instanceof MusicListHeaderView) {
				header = (MusicListHeaderView) convertView;
			} else {
				header = (MusicListHeaderView) LayoutInflater.from(AppContext.context)
						.inflate(R.layout.music_list_header, null);
			}
			int songCount = getChildrenCount(groupPosition);
			// Artist headers show the child count followed by the albums suffix.
			header.setTitle(artist.getArtistName()).loadCover(artist.getAvatarUrl(), true)
					.setSongCount(
							songCount).setSuffix(" albums");
			header.applyTheme(listView.theme);
			ret = header;
		}

		// Null when the group object matches none of the five cases above.
		return (View) ret;
	}

	@Override
	public final View getChildView(final int groupPosition, final int childPosition, final boolean
			isLastChild, View convertView, final ViewGroup parent) {
		View ret = null;

		// Returns null rather than throwing for a missing, null, empty or too-short child list.
		if (childItems.size() <= groupPosition || childItems.get(groupPosition) == null ||
		    ((List) childItems.get(groupPosition)).size() == 0 || ((List) childItems.get(groupPosition)).size() <=
		                                                 childPosition) {
			return null;
		}
		// Every child must extend StructBean, or the cast throws. Children that are not a
		// Music, an Album or a Playlist produce a null view.
		StructBean data = (StructBean) ((List) childItems.get(groupPosition)).get(childPosition);

		if (data instanceof Music) {
			Music music = (Music) data;
			// Reuses convertView when it is a SongItemView; the rank shown is childPosition + 1.
			SongItemView songItemView = ItemViews.createSongView(AppContext.context, music,
					convertView,
					childPosition, true);
			// Runs after createSongView, so the theme's rank color replaces the fixed color that
			// bind sets.
			songItemView.applyTheme(listView.theme);
			ret = songItemView;
		} else if (data instanceof Album) {
			final Album album = (Album) data;
			// Album rows build a new holder and view on every call; convertView is not reused for
			// them.
			AlbumViewHolder holder = new AlbumViewHolder();
			com.tool.android.AppContext.checkInitialized();
			Theme theme = ThemeManager.getInstance().getCurrentTheme();
			// Starting colors come from the global theme; the lines after the click listener
			// override title and subtitle with the list's theme.
			View albumItemView = ItemViews.createAlbumView(AppContext.context, holder, theme
							.getColor(-287481144),
					theme.getColor(-1330560679), theme.getColor(-1721771853));
			holder.subtitleText.setText(album.getSinger());
			holder.titleText.setText(album.getAlbum());
			ImageLoaderHelper.displayImage(album.getAlbumImg100(), holder.cover);
			holder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(final View v) {
					// groupPosition was captured when the row was built, so the range check guards
					// against groups having shrunk since. Only String, Map and Artist groups
					// report a category, but the album event is posted for any group still in
					// range.
					if (groupPosition < groups.size()) {
						final Object object = groups.get(groupPosition);
						if (object instanceof String) {
							StatsReporter.reportListCategory(ListCategory.LIKE_ALBUM);
						} else if (object instanceof Map) {
							StatsReporter.reportListCategory(ListCategory.TOP_ALBUM_CHILD);
						} else if (object instanceof Artist) {
							StatsReporter.reportListCategory(ListCategory.SEARCH_ARTIST_CHILD);
						}
						EventBusHelper.postEvent(new AlbumPayload(album));
					}
				}
			});

			holder.titleText.setTextColor(listView.theme.titleColor);
			holder.subtitleText.setTextColor(listView.theme.subtitleColor);

			ret = albumItemView;
		} else if (data instanceof Playlist) {
			final Playlist playlist = (Playlist) data;

			HomepagePlaylistItemHolder playlistViewHolder = null;

			// A recycled view is reused only if its tag is a playlist holder, which is set further
			// down on every playlist row.
			if (convertView != null && convertView.getTag() instanceof HomepagePlaylistItemHolder) {
				playlistViewHolder = (HomepagePlaylistItemHolder) convertView.getTag();
			} else {
				playlistViewHolder = new HomepagePlaylistItemHolder();
				convertView = LayoutInflater.from(AppContext.context).inflate(R.layout
						.homepage_playlist_item, null);

				playlistViewHolder.cover = (ImageView) convertView.findViewById(R.id
						.playlist_item_cover);
				playlistViewHolder.title = (TextView) convertView.findViewById(R.id.playlist_title);
			}

			playlistViewHolder.title.setText(playlist.getName());
			ImageLoaderHelper.displayImage(playlist.getPlayListImg100(),
					playlistViewHolder.cover);

			// The listener is replaced on each bind so that a recycled row opens the playlist it
			// now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override public final void onClick(final View view) {
					StatsReporter.reportListCategory(ListCategory.LIKE_PLAYLIST);
					EventBusHelper.postEvent(new PlaylistPayload(playlist));
				}
			});

			// Stored so the next call can reuse this row without inflating it or looking up its
			// views again.
			convertView.setTag(playlistViewHolder);

			playlistViewHolder.title.setTextColor(listView.theme.titleColor);
			ret = convertView;
		}

		return ret;
	}

}
