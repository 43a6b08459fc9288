/*
 * Holds the player screen's views and keeps them in step with the current song and playback
 * position. bindSong sets seek bar ranges and the favorite icon, and when the song changes it
 * reloads album info, titles, artwork and lyrics. Seek bars work in 500 ms steps; refreshProgress
 * and startProgressUpdates restart the ticker, whose ProgressTickListener moves the bars while
 * playing is true. onAlbumArtLoaded applies artwork only for the song in currentSong.
 */
package com.bribeza.music.image.loader;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bribeza.base.util.DelayedRunner;
import com.bribeza.base.util.StringUtils;
import com.bribeza.framework.widget.MultistateButton;
import com.bribeza.music.MainController;
import com.bribeza.music.MainFragmentManager;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.LyricsModel;
import com.bribeza.music.model.MusicModel;
import com.bribeza.music.model.lyric.LyricState;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.view.music.LyricView;
import com.bribeza.music.view.player.PlayerCenterFragment;
import com.bribeza.music.view.player.PlayerDetailFragment;
import com.bribeza.music.view.player.PlayerRightFragment;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public final class PlayerPanel {
    public ImageSize imageSpec;
    public View playButton;
    public SeekBar fullProgress;
    public ImageView miniPlayButton;
    public TextView positionView;
    public ImageView backgroundView;
    public boolean playing;
    public TextView title;
    public TextView totalTime;
    private MusicItem currentSong;
    public ImageView favoriteButton;
    public TextView artist;
    public PlayerCenterFragment panelAdapter = null;
    public MultistateButton modeButton;
    public PlayerRightFragment rightPage;
    public SeekBar miniProgress;
    public ImageView miniCover;
    public TextView miniArtist;
    public View lyricShadow;
    public TextView miniTitle;
    public boolean initialized;
    public PlayerDetailFragment infoPanel;
    public TextView fullArtist;
    public ImageView bigAlbumArt;
    public DelayedRunner ticker;
    public TextView fullTitle;
    public MusicModel playerManager;
    private LyricsModel recentStore;
    public LyricView lyricView;
    public MainFragmentManager viewHolder;

    public PlayerPanel(MainFragmentManager fragmentManager, MainController present) {
        this.viewHolder = fragmentManager;
        this.playerManager = present.logStack().getMusicModel();
        this.recentStore = present.logStack().lyricsModel;
        this.initialized = false;
    }

    /**
     * Selects a state of the mode button by index; it does not touch the seek bars.
     */
    public final void setSeekPosition(int position) {
        this.modeButton.selectState(position);
    }

    public final void bindSong(MusicItem song, boolean favorited, boolean changed) {
        if (song == null) {
            return;
        }
        // Seek bars count in steps of 500 ms
        if (song.getDuration() != -1) {
            // For example a duration of 215000 ms gives a maximum of 430 on both bars; a duration
            // of -1 leaves the previous maximum and total time unchanged.
            int max = song.getDuration() / 500;
            this.miniProgress.setMax(max);
            this.fullProgress.setMax(max);
            this.totalTime.setText(StringUtils.formatDuration(song.getDuration()));
        }
        int favoriteIcon = favorited ? R.drawable.btn_fav_remove : R.drawable.btn_fav_add;
        this.favoriteButton.setImageResource(favoriteIcon);
        // Views are rebound when the caller forces it, when no song is bound yet, when the bound
        // song has an empty path, or when the paths differ; otherwise only the range and favorite
        // icon are refreshed.
        if (changed || this.currentSong == null || !StringUtils.isNotEmpty(this.currentSong.getFilepath()) || !this.currentSong.getFilepath().equals(song.getFilepath())) {
            // Album info is reloaded unless both songs share the same key
            if (song.getAlbumItem() == null || !StringUtils.isNotEmpty(song.getAlbumItem().albumId)
                    || this.currentSong == null || this.currentSong.getAlbumItem() == null
                    || !StringUtils.isNotEmpty(this.currentSong.getAlbumItem().albumId)
                    || !song.getAlbumItem().albumId.equals(this.currentSong.getAlbumItem().albumId)) {
                SongAlbumLoader.getInstance().loadAlbumFor(song.getFilepath(), this.infoPanel);
            }
            // currentSong must be set before onAlbumArtLoaded below, whose path check compares
            // against it.
            this.currentSong = song;
            updateTitles(song);
            // Integer division truncates, so 61999 ms gives step 123, and an indicator of -1 gives
            // 0.
            int progress = this.playerManager.getPlayback().getIndicator() / 500;
            this.miniProgress.setProgress(progress);
            this.fullProgress.setProgress(progress);
            onAlbumArtLoaded(ImageDownloader.Scheme.FILE.wrap(this.currentSong.getAlbumArt()), song.getFilepath());
            // The default image is set first so the previous song's cover is not left in place
            // before the loader displays the new one.
            this.bigAlbumArt.setImageResource(R.drawable.big_album_default);
            ImageLoader.getInstance().display(this.currentSong, this.bigAlbumArt);
            this.rightPage.updateLyricState(new LyricState(this.currentSong.getFilepath()));
            this.recentStore.getLyrics(this.currentSong.getFilepath());
        }
    }

    public final void updateTitles(MusicItem musicItem) {
        this.infoPanel.setSong(musicItem);
        String title = musicItem.getTitle();
        String artist = musicItem.getArtist();
        // Text from the first "(" on is dropped, so "Song (Live)" shows as "Song " with its
        // trailing space.
        if (title.contains("(")) {
            title = title.substring(0, title.indexOf("("));
        }
        this.title.setText(title);
        this.fullTitle.setText(title);
        this.miniTitle.setText(title);
        this.artist.setText(artist);
        this.fullArtist.setText(artist);
        this.miniArtist.setText(artist);
        this.panelAdapter.animateCover();
    }

    public final void onAlbumArtLoaded(String albumArtUri, String filePath) {
        // Artwork for any path other than the current song's is discarded, so a late result for an
        // earlier song cannot overwrite the covers.
        if (this.currentSong != null && filePath.equals(this.currentSong.getFilepath())) {
            ImageLoaderHelper.displayImageWithOptions(albumArtUri, this.miniCover, ImageLoaderHelper.placeholderOptions);
            ImageLoaderHelper.displayImageWithOptions(albumArtUri, this.backgroundView, ImageLoaderHelper.avatarOptions);
        }
    }

    public final void refreshProgress() {
        if (this.playing) {
            // The pending tick is cancelled and then rescheduled with no delay, so the bars update
            // at once instead of waiting for the next tick; nothing happens while playing is
            // false.
            this.ticker.cancel();
            int millis = this.playerManager.getPlayback().getIndicator();
            // A position of -1 skips the lyric sync but still restarts the ticker.
            if (millis != -1) {
                this.lyricView.seekToTime(millis, true);
            }
            this.ticker.schedule(0L);
        }
    }

    public final void startProgressUpdates() {
        this.playing = true;
        refreshProgress();
    }
}
