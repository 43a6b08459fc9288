/*
 * Describes a playback error for one song through public fields: an error type and code, whether
 * playback was running, and the file type and md5. The two shorter constructors chain down to the
 * six-argument one, so every field is always assigned and any missing values become null.
 */
package com.bribeza.music.network.query;

import com.bribeza.framework.BusMessage;
import com.bribeza.music.model.playlist.MusicItem;

public final class PlaybackErrorMessage extends BusMessage {
    public MusicItem song;
    public String errorType = null;
	public boolean wasPlaying = false;
    public String errorCode = null;
    /**
     * Has no initializer, unlike errorType, but every constructor path assigns it.
     */
    public String md5;
    public String fileType;

	/**
	 * Each argument is stored in the field of the same name. The field
	 * initializers are always overwritten.
	 */
	public PlaybackErrorMessage(MusicItem song, String errorType, boolean wasPlaying, String errorCode, String fileType, String md5) {
        this.song = song;
        this.errorType = errorType;
        this.wasPlaying = wasPlaying;
        this.errorCode = errorCode;
        this.fileType = fileType;
        this.md5 = md5;
	}

	/**
	 * md5 is left null.
	 */
	public PlaybackErrorMessage(MusicItem song, String errorType, boolean wasPlaying, String errorCode, String fileType) {
        this(song, errorType, wasPlaying, errorCode, fileType, null);
	}

	/**
	 * errorCode, fileType and md5 are left null.
	 */
	public PlaybackErrorMessage(MusicItem song, String errorType, boolean wasPlaying) {
        this(song, errorType, wasPlaying, null, null, null);
	}
}
