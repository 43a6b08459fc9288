/*
 * Holds one lyrics text and maps it to and from a Struct. createStruct declares a single string
 * field at index 1, serializeTo writes it there, and parseFrom reads it back for getContent to
 * return.
 */
package com.bribeza.music.model.lyrics;

import com.bribeza.base.data.struct.Struct;
import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.bean.StructBean;

public final class LyricsData extends StructBean {
	private String lyrics;

	public final String getContent() {
		return lyrics;
	}

	@Override
	protected final Struct createStruct() {
		Struct structureInfo = new Struct("LyricsData", 50);
		structureInfo.addField(1, "lyrics", 2, 12);
		return structureInfo;
	}

	@Override
	protected final boolean serializeTo(Struct output) {
		output.putString(1, "lyrics", lyrics);
		return true;
	}

	@Override
	protected final boolean parseFrom(Struct input) {
		// A null input leaves lyrics as it was and still reports success.
		if (input != null) {
			lyrics = input.getString(1);
		}
		return true;
	}

	@Override
	protected final StructRecord createInstance(int type) {
		return new LyricsData();
	}
}
