package com.bribeza.music.service.playback;

import com.bribeza.music.model.playlist.MusicItem;

import java.util.ArrayList;

/**
 * Indices here refer to the list the service holds, which in mode 1 is a shuffled copy of
 * PlaybackClient's queue.
 */
public interface PlaybackControl {
	
	void setPlaylist(ArrayList arraylist);
	
	void play(final int i, final ArrayList arraylist);

	void playShuffled(int i, ArrayList arraylist);

	void playIndex(int i);

	void pause();

	void previous();

	void seekTo(int i);

	void next();

	void setPlayMode(int i);

	boolean isPlaying();

	MusicItem getCurrentSong();

	int getProgress();

	int getDuration();

	void setEqualizer(int i);

	boolean isPrepared();

	int getRepeatMode();

	void setRepeatMode(int i);
	
	void skipToIndex(int i);
	
	ArrayList getPlaylist();
	
	void playUri(String s);

}
