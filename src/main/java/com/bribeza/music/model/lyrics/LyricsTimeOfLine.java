/*
 * Stores a lyric line's time as a double total plus separate minutes, seconds and hundredths, and
 * maps all four to Struct indexes 1 to 4. The setters and parseFrom fill the fields and
 * serializeTo writes them, but only total has a getter. Nothing here keeps total and the three
 * parts consistent with each other.
 */
package com.bribeza.music.model.lyrics;

import com.bribeza.base.data.struct.Struct;
import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.bean.StructBean;

public final class LyricsTimeOfLine extends StructBean {
	private double total;

	public final void setTotal(double total) {
		this.total = total;
	}

	public final double getTotal() {
		return total;
	}

	private int minutes;

	public final void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	private int seconds;

	public final void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	private int hundredths;

	public final void setHundredths(int hundredths) {
		this.hundredths = hundredths;
	}

	@Override
	protected final Struct createStruct() {
		Struct structureInfo = new Struct("LyricsTimeOfLine", 50);
		structureInfo.addField(1, "total", 2, 14);
		structureInfo.addField(2, "minutes", 2, 4);
		structureInfo.addField(3, "seconds", 2, 4);
		structureInfo.addField(4, "hundredths", 2, 4);
		return structureInfo;
	}

	@Override
	protected final boolean serializeTo(Struct output) {
		output.putDouble(1, "total", total);
		// minutes, seconds and hundredths use indexes 2, 3 and 4 here and in parseFrom, matching
		// createStruct.
		output.putInt(2, "minutes", minutes);
		output.putInt(3, "seconds", seconds);
		output.putInt(4, "hundredths", hundredths);
		return true;
	}

	@Override
	protected final boolean parseFrom(Struct input) {
		// With null input, all four fields keep their previous values and the call still returns
		// true.
		if (input != null) {
			total = input.getDouble(1);
			minutes = input.getInt(2);
			seconds = input.getInt(3);
			hundredths = input.getInt(4);
		}
		return true;
	}

	@Override
	protected final StructRecord createInstance(int type) {
		return new LyricsTimeOfLine();
	}
}
