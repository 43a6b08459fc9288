package com.bribeza.music.model.lyrics;

import com.bribeza.base.data.core.DataStruct;
import com.bribeza.base.data.core.MusicSource;
import com.bribeza.base.data.core.struct.ResultCallback;

/**
 * Response wrapper: code at field 1, msg at field 2 and a nested LyricsData at field 3, all
 * addressed by these fixed indexes.
 */
public final class LyricsResponse extends ResultCallback {
	private String msg;
	private String code;
	private LyricsData data;

	public final String getCode() {
		return code;
	}

	public final LyricsData getData() {
		return data;
	}

	@Override
	protected final DataStruct createStruct() {
		DataStruct structureInfo = new DataStruct("歌词", 50);
		structureInfo.defineField(1, "code", 2, 12);
		structureInfo.defineField(2, "msg", 1, 12);
		structureInfo.defineStructField(3, "data", 1, new LyricsData());
		return structureInfo;
	}

	@Override
	protected final boolean writeTo(DataStruct output) {
		output.setString(1, "code", code);
		output.setString(2, "msg", msg);
		// data is optional, and when it is null no field 3 is written.
		if (data != null) {
			output.setStruct(3, "data", data);
		}
		return true;
	}

	@Override
	protected final boolean readFrom(DataStruct input) {
		// A null input leaves every field as it was and still reports success.
		if (input != null) {
			code = input.getString(1);
			msg = input.getString(2);
			data = (LyricsData) input.getStruct(3, new LyricsData());
		}
		return true;
	}

	@Override
	protected final MusicSource createInstance(int type) {
		return new LyricsResponse();
	}
}
