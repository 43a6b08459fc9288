/*
 * Lists the pages of the local library pager in order, each with a display title, a stats tag and
 * a fragment factory.
 */
package com.bribeza.music.view.mine;

import android.support.v4.app.Fragment;

import com.bribeza.music.gp.R;

public enum MineTab {
    /**
     * The titles are read from string resources once, when the enum class is initialized, so the
     * application context must already be available at that point.
     */
    歌曲(com.uc.crashsdk.AppContextHolder.getAppContext().getString(R.string.song), "song"),
    ALBUMS(com.uc.crashsdk.AppContextHolder.getAppContext().getString(R.string.album), "album"),
    ARTISTS(com.uc.crashsdk.AppContextHolder.getAppContext().getString(R.string.artist), "artist"),
    FOLDERS(com.uc.crashsdk.AppContextHolder.getAppContext().getString(R.string.folder), "folder");
    
    String tag;
    String title;

    private MineTab(String title, String tag) {
        this.title = title;
        this.tag = tag;
    }

    /**
     * Returns a new fragment on every call, and each of the four constants maps to its own page
     * type.
     */
    final Fragment createFragment() {
        switch (this) {
            case 歌曲:
                return new LocalSongPageFragment();
            case ALBUMS:
                return new AlbumFragment();
            case ARTISTS:
                return new ArtistFragment();
            case FOLDERS:
                return new FolderFragment();
            default:
                return null;
        }
    }
}
