package com.bribeza.music.model.lyrics;

import com.bribeza.base.data.core.DataStruct;
import com.bribeza.base.data.core.MusicSource;
import com.bribeza.base.data.core.struct.ResultCallback;

/**
 * Carries only the lyrics text, stored as field 1 of the "LyricsData" struct.
 */
public final class LyricsData extends ResultCallback {
	private String lyrics;

	public final String getLyrics() {
		return lyrics;
	}

	@Override
	protected final DataStruct createStruct() {
		DataStruct structureInfo = new DataStruct("LyricsData", 50);
		structureInfo.defineField(1, "lyrics", 2, 12);
		return structureInfo;
	}

	@Override
	protected final boolean writeTo(DataStruct output) {
		output.setString(1, "lyrics", lyrics);
		return true;
	}

	@Override
	protected final boolean readFrom(DataStruct input) {
		// A null input keeps the current lyrics and still returns true.
		if (input != null) {
			lyrics = input.getString(1);
		}
		return true;
	}

	@Override
	protected final MusicSource createInstance(int type) {
		return new LyricsData();
	}
}
