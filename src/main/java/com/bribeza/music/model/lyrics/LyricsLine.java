package com.bribeza.music.model.lyrics;

import com.bribeza.base.data.core.DataStruct;
import com.bribeza.base.data.core.MusicSource;
import com.bribeza.base.data.core.struct.ResultCallback;

/**
 * One lyric line, with its text at field 1 and its timestamp at field 2 as a nested
 * LyricsTimeOfLine.
 */
public final class LyricsLine extends ResultCallback {
	public String text;

	public final void setText(String text) {
		this.text = text;
	}

	public final String getText() {
		return text;
	}

	public LyricsTimeOfLine time;

	public final void setTime(LyricsTimeOfLine time) {
		this.time = time;
	}

	public final LyricsTimeOfLine getTime() {
		return time;
	}

	@Override
	protected final DataStruct createStruct() {
		DataStruct structureInfo = new DataStruct("LyricsLine", 50);
		structureInfo.defineField(1, "text", 2, 12);
		structureInfo.defineStructField(2, "time", 2, new LyricsTimeOfLine());
		return structureInfo;
	}

	@Override
	protected final boolean writeTo(DataStruct output) {
		output.setString(1, "text", text);
		// time is optional, and a null time writes no field 2.
		if (time != null) {
			output.setStruct(2, "time", time);
		}
		return true;
	}

	@Override
	protected final boolean readFrom(DataStruct input) {
		// A null input keeps both text and time unchanged and returns true.
		if (input != null) {
			text = input.getString(1);
			time = (LyricsTimeOfLine) input.getStruct(2, new LyricsTimeOfLine());
		}
		return true;
	}

	@Override
	protected final MusicSource createInstance(int type) {
		return new LyricsLine();
	}
}
