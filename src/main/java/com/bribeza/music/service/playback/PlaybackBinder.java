package com.bribeza.music.service.playback;

import android.os.Binder;

import com.bribeza.music.model.playlist.MusicItem;

import java.util.ArrayList;

/**
 * Local Binder that PlaybackClient casts to PlaybackControl. Every method forwards straight to
 * PlaybackService; method names need not match the service calls they reach, so check the target
 * before relying on a name.
 */
public final class PlaybackBinder extends Binder implements PlaybackControl {
	final PlaybackService service;

	public PlaybackBinder(PlaybackService paramPlaybackService) {
		this.service = paramPlaybackService;
	}

	@Override
	public final void setPlaylist(ArrayList paramArrayList) {
		this.service.setPlaylist(paramArrayList);
	}

	@Override
	public final void play(int paramInt, ArrayList paramArrayList) {
		this.service.setPlaylistAndPlay(paramInt,paramArrayList);
	}

	@Override
	public final void playShuffled(int paramInt, ArrayList paramArrayList) {
		this.service.setPlaylistAndPrepare(paramInt, paramArrayList);
	}

	@Override
	public final void playIndex(int paramInt) {
		this.service.playAt(paramInt);
	}

	@Override
	public final void pause() {
		this.service.resume();
	}

	@Override
	public final void previous() {
		this.service.playPrevious();
	}

	@Override
	public final void seekTo(int paramInt) {
		this.service.seekTo(paramInt);
	}

	@Override
	public final void next() {
		this.service.advance(true);
	}

	@Override
	public final void setPlayMode(int paramInt) {
		this.service.setRepeatMode(paramInt);
	}

	@Override
	public final boolean isPlaying() {
		return this.service.isPlaying();
	}

	@Override
	public final MusicItem getCurrentSong() {
		return this.service.getCurrentTrack();
	}

	@Override
	public final int getProgress() {
		return this.service.getPosition();
	}

	@Override
	public final int getDuration() {
		return this.service.getDuration();
	}

	@Override
	public final void setEqualizer(int paramInt) {
		this.service.applyEffect(paramInt);
	}

	@Override
	public final boolean isPrepared() {
		return this.service.isPaused();
	}

	/**
	 * This pair reads and writes the service's playIndex field directly, without validation.
	 * PlaybackClient uses it as the current song's position in the service playlist, with -1 meaning
	 * none.
	 */
	@Override
	public final int getRepeatMode() {
		return this.service.playIndex;
	}

	@Override
	public final void setRepeatMode(int paramInt) {
		this.service.playIndex = paramInt;
	}

	/**
	 * Prepares the item at this index through prepareAt.
	 */
	@Override
	public final void skipToIndex(int paramInt) {
		this.service.prepareAt(paramInt);
	}

	@Override
	public final ArrayList getPlaylist() {
		return this.service.getPlaylistCopy();
	}

	@Override
	public final void playUri(String paramString) {
		this.service.postStatus(paramString);
	}
}
