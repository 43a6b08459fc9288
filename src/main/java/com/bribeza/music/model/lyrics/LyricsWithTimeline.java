/*
 * Holds an ordered list of LyricsLine records and maps it to a repeated Struct field at index 1.
 * serializeTo appends one entry per line in list order, and parseFrom rebuilds the list from the
 * same entries.
 */
package com.bribeza.music.model.lyrics;

import com.bribeza.base.data.struct.Struct;
import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.bean.StructBean;

import java.util.ArrayList;

public final class LyricsWithTimeline extends StructBean {
	public ArrayList lyrics = new ArrayList();

	@Override
	protected final Struct createStruct() {
		Struct structureInfo = new Struct("LyricsWithTimeline", 50);
		structureInfo.addStructField(1, "lyrics", 3, new LyricsLine());
		return structureInfo;
	}

	@Override
	protected final boolean serializeTo(Struct output) {
		if (lyrics != null) {
			// Every element must be a LyricsLine, because the loop casts each one.
			for (LyricsLine line : (ArrayList<LyricsLine>) lyrics) {
				output.addStruct(1, line);
			}
		}
		return true;
	}

	@Override
	protected final boolean parseFrom(Struct input) {
		if (input != null) {
			// Clearing first makes the parsed entries replace the old list instead of adding to
			// it; lyrics must not be null here.
			lyrics.clear();
			int count = input.getCount(1);
			for (int i = 0; i < count; i++) {
				lyrics.add((LyricsLine) input.getStruct(1, i, new LyricsLine()));
			}
		}
		return true;
	}

	@Override
	protected final StructRecord createInstance(int type) {
		return new LyricsWithTimeline();
	}
}
