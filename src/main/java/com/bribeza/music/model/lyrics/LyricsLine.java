/*
 * Pairs one line of lyric text with its timing and maps both to a Struct. Index 1 holds the text
 * and index 2 a nested LyricsTimeOfLine, and serializeTo and parseFrom use the same indexes that
 * createStruct declares.
 */
package com.bribeza.music.model.lyrics;

import com.bribeza.base.data.struct.Struct;
import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.bean.StructBean;

public final class LyricsLine extends StructBean {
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
	protected final Struct createStruct() {
		Struct structureInfo = new Struct("LyricsLine", 50);
		structureInfo.addField(1, "text", 2, 12);
		structureInfo.addStructField(2, "time", 2, new LyricsTimeOfLine());
		return structureInfo;
	}

	@Override
	protected final boolean serializeTo(Struct output) {
		output.putString(1, "text", text);
		// A null time is left out, so the output then has no entry at index 2.
		if (time != null) {
			output.putStruct(2, "time", time);
		}
		return true;
	}

	@Override
	protected final boolean parseFrom(Struct input) {
		if (input != null) {
			text = input.getString(1);
			// A fresh LyricsTimeOfLine is passed in for getStruct to build the nested record from.
			time = (LyricsTimeOfLine) input.getStruct(2, new LyricsTimeOfLine());
		}
		return true;
	}

	@Override
	protected final StructRecord createInstance(int type) {
		return new LyricsLine();
	}
}
