/*
 * Wraps a lyrics reply as a code, a message and a nested LyricsData, kept at Struct indexes 1, 2
 * and 3. parseFrom fills all three from a Struct, and callers read code and data through the
 * getters; msg has no getter.
 */
package com.bribeza.music.model.lyrics;

import com.bribeza.base.data.struct.Struct;
import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.bean.StructBean;

public final class LyricsResponse extends StructBean {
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
	protected final Struct createStruct() {
		Struct structureInfo = new Struct("歌词", 50);
		structureInfo.addField(1, "code", 2, 12);
		structureInfo.addField(2, "msg", 1, 12);
		structureInfo.addStructField(3, "data", 1, new LyricsData());
		return structureInfo;
	}

	@Override
	protected final boolean serializeTo(Struct output) {
		output.putString(1, "code", code);
		output.putString(2, "msg", msg);
		// With no data, index 3 is skipped and only code and msg are written.
		if (data != null) {
			output.putStruct(3, "data", data);
		}
		return true;
	}

	@Override
	protected final boolean parseFrom(Struct input) {
		if (input != null) {
			code = input.getString(1);
			msg = input.getString(2);
			// The new LyricsData is the record getStruct builds the nested entry from.
			data = (LyricsData) input.getStruct(3, new LyricsData());
		}
		return true;
	}

	@Override
	protected final StructRecord createInstance(int type) {
		return new LyricsResponse();
	}
}
